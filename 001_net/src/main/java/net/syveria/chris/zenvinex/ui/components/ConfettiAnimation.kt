/*
 * Plays a one-shot confetti burst over the composable's area. The Canvas reports its size through
 * onSizeChanged, and once that size is known while isPlaying is true, a random batch of Confetti
 * pieces is built to fit it. A separate effect drives a progress value from 0 to 1 linearly. Each
 * frame, every piece is asked for its alpha, position and rotation at that progress, and
 * drawConfetti renders the visible ones.
 */
package net.syveria.chris.zenvinex.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import kotlin.random.Random

/**
 * Colors are picked with nextInt over this list's size, so entries can be added or removed freely.
 */
private val CONFETTI_COLORS = listOf(
    Color(0xFFFFD700), // Dorado
    Color(0xFFFF6B6B), // Rojo coral
    Color(0xFF4ECDC4), // Turquesa
    Color(0xFF45B7D1), // Azul cielo
    Color(0xFF96CEB4), // Verde menta
    Color(0xFFFFEAA7), // Amarillo suave
    Color(0xFFDDA0DD), // Ciruela
    Color(0xFFFF69B4), // Rosa intenso
    Color(0xFF00CED1), // Turquesa oscuro
    Color(0xFFFFA500)  // Naranja
)

private const val CONFETTI_COUNT = 150
private const val ANIMATION_DURATION = 4000

/**
 * The arguments after the start point follow the constructor's parameter order, so reordering them
 * changes which random range feeds which property.
 */
private fun createConfettis(screenWidth: Float, screenHeight: Float): List<Confetti> {
    val random = Random.Default
    return (0 until CONFETTI_COUNT).map {
        val startX = random.nextFloat() * screenWidth
        // Always negative, so pieces start above the top edge: for a height of 1000 px it lies
        // between -350 and -50.
        val startY = -random.nextFloat() * screenHeight * 0.3f - 50f

        // Los valores aleatorios se generan en el orden de los parámetros
        Confetti(
            startX,
            startY,
            (random.nextFloat() - 0.5f) * 3f,
            3f + random.nextFloat() * 2f,
            (random.nextFloat() - 0.5f) * 15f,
            8f + random.nextFloat() * 15f,
            10f + random.nextFloat() * 20f,
            CONFETTI_COLORS[random.nextInt(CONFETTI_COLORS.size)],
            random.nextInt(3),
            0.8f + random.nextFloat() * 0.5f,
            (random.nextFloat() - 0.5f) * 2f,
            20f + random.nextFloat() * 50f,
            2f + random.nextFloat() * 5f
        )
    }
}

/**
 * Composable que muestra una animación de confeti cayendo.
 *
 * @param isPlaying Indica si la animación debe reproducirse
 * @param modifier Modificador opcional
 * @param onAnimationEnd Callback cuando la animación termina
 */
@Composable
fun ConfettiAnimation(
    isPlaying: Boolean,
    modifier: Modifier = Modifier,
    onAnimationEnd: () -> Unit = {}
) {
    var size by remember { mutableStateOf(IntSize.Zero) }
    var confettis by remember { mutableStateOf<List<Confetti>>(emptyList()) }

    // Crear confetis cuando se empieza a reproducir
    LaunchedEffect(isPlaying, size) {
        // A zero size means nothing has been measured yet; the size key reruns this once
        // onSizeChanged reports real dimensions.
        if (isPlaying && size.width > 0 && size.height > 0) {
            confettis = createConfettis(size.width.toFloat(), size.height.toFloat())
        }
    }

    // Controlar la animación
    val progress = remember { Animatable(0f) }

    // Keyed only on isPlaying, so a size change does not restart the timer; if isPlaying turns
    // false mid-run, the coroutine is cancelled and onAnimationEnd is skipped.
    LaunchedEffect(isPlaying) {
        if (isPlaying) {
            // Resets so that a second play runs the full duration instead of staying at 1.
            progress.snapTo(0f)
            progress.animateTo(
                targetValue = 1f,
                animationSpec = tween(
                    durationMillis = ANIMATION_DURATION,
                    easing = LinearEasing
                )
            )
            // Reached only when animateTo completes normally.
            onAnimationEnd()
        }
    }

    // Dibujar si está reproduciendo
    if (isPlaying && confettis.isNotEmpty()) {
        // Both branches attach onSizeChanged, so the size stays tracked whichever Canvas is shown.
        Canvas(modifier = modifier
            .fillMaxSize()
            .onSizeChanged { size = it }
        ) {
            // Reading the Animatable inside the draw lambda redraws this Canvas on each animation
            // frame without recomposing.
            val currentProgress = progress.value

            confettis.forEach { confetti ->
                val alpha = confetti.getAlpha(currentProgress)
                if (alpha > 0) {
                    val (x, y) = confetti.getPosition(currentProgress)
                    val rotation = confetti.getRotation(currentProgress)

                    drawConfetti(
                        drawScope = this,
                        confetti = confetti,
                        x = x,
                        y = y,
                        rotation = rotation,
                        alpha = alpha
                    )
                }
            }
        }
    } else {
        // Canvas vacío para capturar onSizeChanged
        Canvas(modifier = modifier
            .fillMaxSize()
            .onSizeChanged { size = it }
        ) {}
    }
}

private fun drawConfetti(
    drawScope: DrawScope,
    confetti: Confetti,
    x: Float,
    y: Float,
    rotation: Float,
    alpha: Float
) {
    val color = confetti.color.copy(alpha = alpha)
    val rotOffset = Offset(x, y)

    // Rotating about the piece's own center makes it spin in place rather than swing around the
    // Canvas origin.
    drawScope.withTransform({
        rotate(rotation, pivot = rotOffset)
    }) {
        when (confetti.shape) {
            0 -> { // Rectángulo
                drawRect(
                    color = color,
                    topLeft = Offset(x - confetti.width / 2, y - confetti.height / 2),
                    size = Size(confetti.width, confetti.height)
                )
            }
            1 -> { // Circulo
                drawCircle(
                    color = color,
                    radius = confetti.width / 2,
                    center = Offset(x, y)
                )
            }
            else -> { // Cinta (rectángulo alargado)
                // Shares the rectangle's center but is two thirds as wide: with a width of 12 it
                // spans x - 4 to x + 4.
                drawRect(
                    color = color,
                    topLeft = Offset(x - confetti.width / 3, y - confetti.height / 2),
                    size = Size(confetti.width * 2 / 3, confetti.height)
                )
            }
        }
    }
}
