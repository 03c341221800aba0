/*
 * Models one confetti particle whose position, rotation and alpha are computed from a 0..1
 * animation progress, so it stores no per-frame state.
 */
package net.syveria.chris.zenvinex.ui.components

import androidx.compose.ui.graphics.Color
import kotlin.math.sin

internal data class Confetti(
    val startX: Float,
    val startY: Float,
    val velocityX: Float,
    val velocityY: Float,
    val rotationSpeed: Float,
    val width: Float,
    val height: Float,
    val color: Color,
    val shape: Int,
    val gravity: Float,
    val wind: Float,
    val oscillationAmplitude: Float,
    val oscillationSpeed: Float,
) {
    fun getPosition(progress: Float): Pair<Float, Float> {
        // Progress maps onto a 4000 ms animation; time is in seconds
        val time = (progress * 4000) / 1000f

        // Launch velocity plus gravity term, e.g. time 2, velocityY -1, gravity 1 gives startY -
        // 300 + 200.
        val y = startY + (velocityY * time * 150) + (0.5f * gravity * time * time * 100)
        val x = startX + (velocityX * time * 50) + (wind * time * 30) + (sin(time * oscillationSpeed) * oscillationAmplitude)

        return Pair(x, y)
    }

    fun getRotation(progress: Float): Float {
        // Negative rotationSpeed yields results in (-360, 0].
        return (progress * 4000 / 1000f) * rotationSpeed * 60 % 360
    }

    fun getAlpha(progress: Float): Float {
        // Opaque until 70%, then linear fade, e.g. progress 0.85 gives 0.5.
        return if (progress > 0.7f) {
            1f - ((progress - 0.7f) / 0.3f)
        } else {
            1f
        }
    }
}
