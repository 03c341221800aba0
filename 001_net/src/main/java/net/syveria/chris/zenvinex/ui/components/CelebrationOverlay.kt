/*
 * Shows a remarkable score in two ways: a full-screen overlay with confetti and a slim toast near
 * the top, both using the same image and localized name lookups. Each one follows the same cycle.
 * The caller sets isVisible to true, a LaunchedEffect turns on a local show flag, waits, clears it
 * so the exit animation plays, waits out that animation, and then calls onDismiss. Animation
 * targets depend on both isVisible and the local flag, so either one going false starts the exit.
 * Neither composable resets isVisible itself; onDismiss is the only signal sent back to the
 * caller.
 */
package net.syveria.chris.zenvinex.ui.components

import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.bonus
import zenvinex.composeapp.generated.resources.brelan
import zenvinex.composeapp.generated.resources.bot1_animation
import zenvinex.composeapp.generated.resources.bot2_animation
import zenvinex.composeapp.generated.resources.bot3_animation
import zenvinex.composeapp.generated.resources.bot4_animation
import zenvinex.composeapp.generated.resources.bot5_animation
import zenvinex.composeapp.generated.resources.carre
import zenvinex.composeapp.generated.resources.full
import zenvinex.composeapp.generated.resources.moins8
import zenvinex.composeapp.generated.resources.suite
import zenvinex.composeapp.generated.resources.yams

// Highlight color for exceptional scores
private val YamsGold = Color(0xFFFFD700)
/**
 * Several types share one drawable: BRELAN and FULL both use bot2_animation, and SUITE and CARRE
 * both use bot3_animation. There is no else branch, so this expression-when must name every enum
 * entry, and a new entry will stop compilation until it is mapped here.
 */
private fun getAnimationImage(type: RemarkableScoreType): DrawableResource = when (type) {
    RemarkableScoreType.BONUS -> Res.drawable.bot1_animation
    RemarkableScoreType.BRELAN -> Res.drawable.bot2_animation
    RemarkableScoreType.FULL -> Res.drawable.bot2_animation
    RemarkableScoreType.SUITE -> Res.drawable.bot3_animation
    RemarkableScoreType.CARRE -> Res.drawable.bot3_animation
    RemarkableScoreType.MOINS_8 -> Res.drawable.bot4_animation
    RemarkableScoreType.YAMS -> Res.drawable.bot5_animation
}

// Localized display name of a remarkable score type
@Composable
fun RemarkableScoreType.localizedName(): String {
    // stringResource is composable, so this must be called during composition and follows the
    // current locale. Both composables use the result for the image contentDescription and for the
    // visible heading text.
    return when (this) {
        RemarkableScoreType.BONUS -> stringResource(Res.string.bonus)
        RemarkableScoreType.BRELAN -> stringResource(Res.string.brelan)
        RemarkableScoreType.FULL -> stringResource(Res.string.full)
        RemarkableScoreType.SUITE -> stringResource(Res.string.suite)
        RemarkableScoreType.CARRE -> stringResource(Res.string.carre)
        RemarkableScoreType.MOINS_8 -> stringResource(Res.string.moins8)
        RemarkableScoreType.YAMS -> stringResource(Res.string.yams)
    }
}



/**
 * Blocking celebration overlay with image, text, and confetti.
 *
 * Features:
 * - Scale + fade in animation with overshoot effect
 * - Full-screen overlay with semi-transparent background
 * - Tap-to-dismiss support
 * - Confetti particle animation overlay
 * - Auto-dismiss after duration
 *
 * @param isVisible Whether the celebration is visible
 * @param celebrationType The type of remarkable score
 * @param score The score value
 * @param columnName Name of the column where the score was achieved
 * @param playerName Name of the player who achieved it
 * @param onDismiss Callback when the celebration is dismissed
 */
@Composable
fun CelebrationOverlay(
    isVisible: Boolean,
    celebrationType: RemarkableScoreType,
    score: Int,
    columnName: String? = null,
    playerName: String? = null,
    onDismiss: () -> Unit = {}
) {
    // Local phase flag for the overlay. It is true from the start of the timer until exit begins,
    // and it also keeps the Box composed while the exit animation plays.
    var showContent by remember { mutableStateOf(false) }
    // Set and cleared together with showContent at every site in this composable, but passed on
    // its own to ConfettiAnimation.
    var showConfetti by remember { mutableStateOf(false) }

    // Custom overshoot easing for bouncy scale effect
    val overshootEasing = remember {
        // Back-style easing that passes 1 before settling, which makes the scale bounce past full
        // size.
        Easing { fraction ->
            val tension = 2.0f
            // Shifts the fraction from 0..1 into -1..0, so the polynomial below is 0 at the start
            // and 1 at the end.
            val t = fraction - 1.0f
            // Worked values with tension 2: fraction 0 gives 1·(3·-1+2)+1 = 0; fraction 0.8 gives
            // 0.04·(3·-0.2+2)+1 = 1.056; fraction 1 gives 1. At 0.8, the scale tween from 0.3 to 1
            // sits at 0.3+0.7·1.056 ≈ 1.04. The scale spec picks this easing while isVisible is
            // true, including during the timed exit. FastOutSlowInEasing applies only once
            // isVisible itself has gone false.
            t * t * ((tension + 1.0f) * t + tension) + 1.0f
        }
    }

    // Scale animation with overshoot
    val scale by animateFloatAsState(
        targetValue = if (isVisible && showContent) 1.0f else 0.3f,
        animationSpec = tween(
            durationMillis = 500,
            easing = if (isVisible) overshootEasing else FastOutSlowInEasing
        ),
        label = "scale"
    )

    // Alpha animation
    val alpha by animateFloatAsState(
        targetValue = if (isVisible && showContent) 1.0f else 0.0f,
        animationSpec = tween(durationMillis = 300),
        label = "alpha"
    )

    // Used only by the tap handler. It is tied to this composition, so a pending delayed onDismiss
    // is cancelled if the overlay leaves composition.
    val scope = rememberCoroutineScope()

    // Auto-dismiss timer
    LaunchedEffect(isVisible) {
        // Keyed on isVisible, so every change restarts the effect. A change during either delay
        // cancels the old run before it reaches onDismiss.
        if (isVisible) {
            showContent = true
            showConfetti = true

            // Auto-dismiss after 2 seconds
            delay(2000)
            // Flipping to false after 2000 ms starts both exits. Alpha takes 300 ms, matching the
            // next delay. Scale takes 500 ms, so it is still moving when onDismiss runs, though it
            // is already invisible.
            showContent = false
            showConfetti = false

            // Wait for exit animation
            delay(300)
            // Runs while isVisible is still true. The Box stays composed at alpha 0 until the
            // caller changes isVisible.
            onDismiss()
        } else {
            // Also cancels any running timer. With both flags false and isVisible false, the Box
            // condition fails and the overlay leaves at once, with no exit animation.
            showContent = false
            showConfetti = false
        }
    }

    // On the first frame after isVisible turns true, showContent is still false, so the content is
    // composed at scale 0.3 and alpha 0 and then animates in once the effect sets the flags.
    if (isVisible || showContent) {
        // A full-size clickable Box with indication null takes taps over the whole screen without
        // drawing a ripple.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF423B2A).copy(alpha = 0.85f)) // Semi-transparent dark overlay
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {
                    // Dismiss on tap
                    if (!showContent) return@clickable
                    // The early-return guard above ignores taps once the exit has started, so
                    // repeated taps launch only one delayed dismissal.
                    showContent = false
                    showConfetti = false
                    scope.launch {
                        // Matches the 300 ms alpha tween, so the content has faded out before
                        // onDismiss.
                        delay(300)
                        onDismiss()
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            // Confetti overlay
            ConfettiAnimation(
                isPlaying = showConfetti,
                modifier = Modifier.fillMaxSize()
            )

            // Main content
            Column(
                modifier = Modifier
                    .scale(scale)
                    .alpha(alpha),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Image
                Image(
                    painter = painterResource(getAnimationImage(celebrationType)),
                    contentDescription = celebrationType.localizedName(),
                    modifier = Modifier.size(120.dp)
                )

                Spacer(modifier = Modifier.height(24.dp))

                // Main text
                Text(
                    text = "${celebrationType.localizedName().uppercase()} !",
                    color = if (celebrationType == RemarkableScoreType.YAMS) YamsGold else Color.White,
                    fontSize = 36.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(16.dp))

                // Score
                Text(
                    text = "$score points",
                    color = Color.White,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )

                // Column and player info
                val infoText = when {
                    // For example, playerName "P1" and columnName "C2" give "P1 - C2". If only one
                    // is non-null, that value is shown on its own.
                    playerName != null && columnName != null -> "$playerName - $columnName"
                    playerName != null -> playerName
                    columnName != null -> columnName
                    else -> null
                }

                // The spacer is added only together with the text, so with no info there is no
                // trailing gap under the score.
                if (infoText != null) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = infoText,
                        color = Color.White.copy(alpha = 0.8f),
                        fontSize = 18.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}

/**
 * Non-blocking toast notification for remarkable scores.
 *
 * Features:
 * - Slides down from top with fade animation
 * - Tap to dismiss support
 * - Auto-dismiss after duration
 *
 * @param isVisible Whether the toast is visible
 * @param celebrationType The type of remarkable score
 * @param score The score value
 * @param columnName Optional column name
 * @param playerName Optional player name
 * @param onDismiss Callback when dismissed
 */
@Composable
fun RemarkableScoreToast(
    isVisible: Boolean,
    celebrationType: RemarkableScoreType,
    score: Int,
    columnName: String? = null,
    playerName: String? = null,
    onDismiss: () -> Unit = {}
) {
    // Same role as showContent in the overlay: it drives the slide and fade and keeps the toast
    // composed during its exit.
    var showToast by remember { mutableStateOf(false) }

    // Slide animation from top
    val offsetY by animateFloatAsState(
        targetValue = if (isVisible && showToast) 0f else -200f,
        animationSpec = tween(
            durationMillis = 350,
            easing = FastOutSlowInEasing
        ),
        label = "offsetY"
    )

    // Alpha animation
    val alpha by animateFloatAsState(
        targetValue = if (isVisible && showToast) 1.0f else 0.0f,
        animationSpec = tween(durationMillis = 250),
        label = "alpha"
    )

    // Scoped to composition. Used only for the delayed onDismiss after a tap.
    val scope = rememberCoroutineScope()

    // Auto-dismiss timer
    LaunchedEffect(isVisible) {
        // The same restart and cancel rules as the overlay effect apply here, with shorter
        // timings.
        if (isVisible) {
            showToast = true

            // Auto-dismiss after 1 second
            delay(1000)
            // After 1000 ms, the toast slides up over 350 ms and fades over 250 ms. The 350 ms
            // delay covers the longer slide.
            showToast = false

            // Wait for exit animation
            delay(350)
            onDismiss()
        } else {
            // Hides immediately with no exit animation, because the composition condition fails
            // once isVisible and showToast are both false.
            showToast = false
        }
    }

    // On entry, offsetY starts at -200 (read as dp), so the toast begins 200 dp above its resting
    // place and slides down to 0.
    if (isVisible || showToast) {
        // The offset comes before the padding, so the padding moves with the toast. Alpha covers
        // the whole Box, including the Row background.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .offset(y = offsetY.dp)
                .alpha(alpha)
                .padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // clickable comes after padding here, so only the area inside the 16 dp inner padding
            // takes taps. It keeps the default indication, unlike the overlay's null indication.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        Color(0xE6464239),
                        shape = RoundedCornerShape(12.dp)
                    )
                    .padding(16.dp)
                    .clickable {
                        // Dismiss on tap
                        if (!showToast) return@clickable
                        // The early-return guard above stops repeated taps from stacking
                        // dismissals once the exit has started.
                        showToast = false
                        scope.launch {
                            // Matches the 350 ms slide tween.
                            delay(350)
                            onDismiss()
                        }
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Image
                Image(
                    painter = painterResource(getAnimationImage(celebrationType)),
                    contentDescription = celebrationType.localizedName(),
                    modifier = Modifier.size(48.dp)
                )

                // The text column below uses weight(1f), so the score text always keeps its
                // natural width on the right. When isExceptional is true, the heading gets a " !"
                // suffix and the score turns gold. The overlay, by contrast, turns gold only for
                // YAMS.
                Spacer(modifier = Modifier.width(12.dp))

                // Text content
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Main text
                    Text(
                        text = if (celebrationType.isExceptional) "${celebrationType.localizedName()} !" else celebrationType.localizedName(),
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )

                    // Column and player info (smaller text)
                    val infoText = when {
                        // Same combination rule as the overlay: both names are joined with " - ",
                        // otherwise whichever one is non-null is shown.
                        playerName != null && columnName != null -> "$playerName - $columnName"
                        playerName != null -> playerName
                        columnName != null -> columnName
                        else -> null
                    }

                    // If both names are null, the info line is left out and the heading stands
                    // alone.
                    if (infoText != null) {
                        Text(
                            text = infoText,
                            color = Color.White.copy(alpha = 0.7f),
                            fontSize = 14.sp
                        )
                    }
                }

                // Score (right side)
                Text(
                    text = "$score pts",
                    color = if (celebrationType.isExceptional) YamsGold else Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
