/*
 * Compose modifiers that animate a die roll and a score placement, plus a remembered state holder
 * that starts a roll and clears it again. diceRollAnimation drives rotation, scale and vertical
 * offset from one isRolling flag, with only the rotation staggered by die index.
 * rememberDiceRollState returns the current DiceRollAnimationState and two triggers that set
 * isRolling to true. Its own timed effect then sets isRolling back to false after the slowest
 * staggered spin.
 */
package net.syveria.chris.zenvinex.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * Animation specs for dice rolling
 */
const val DICE_ROLL_ANIMATION_DURATION = 400

/**
 * Animation modifier for dice rolling effect
 */
@Composable
fun Modifier.diceRollAnimation(
    isRolling: Boolean,
    diceIndex: Int = 0
): Modifier {
    // Spins two full turns toward 720 while rolling; with a 50 ms stagger per index, die 4 starts
    // at 200 ms and ends at 600 ms.
    val rotation by animateFloatAsState(
        targetValue = if (isRolling) 720f else 0f,
        animationSpec = if (isRolling) {
            tween(
                durationMillis = DICE_ROLL_ANIMATION_DURATION,
                delayMillis = diceIndex * 50, // Stagger the animations
                easing = FastOutSlowInEasing
            )
        } else {
            // Snapping back lets the next roll spin from 0 again rather than unwinding visibly.
            snap()
        },
        label = "diceRotation"
    )
    
    val scale = remember { Animatable(1.0f) }
    // Keyed on the flag, so a change cancels any running keyframes before the else branch snaps
    // back.
    LaunchedEffect(isRolling) {
        if (isRolling) {
            // Start and target are both 1.0, yet the keyframes still play the pulse in between; it
            // is not staggered by diceIndex.
            scale.animateTo(
                targetValue = 1.0f,
                animationSpec = keyframes {
                    durationMillis = DICE_ROLL_ANIMATION_DURATION
                    1.0f at 0 // Start at normal size
                    1.2f at 120 // Peak
                    0.9f at 240 // Dip
                    1.05f at 320 // Slight overshoot
                    1.0f at DICE_ROLL_ANIMATION_DURATION // Settle back
                }
            )
        } else {
            scale.snapTo(1.0f)
        }
    }
    
    val offsetY = remember { Animatable(0f) }
    LaunchedEffect(isRolling) {
        if (isRolling) {
            // Negative values lift the die; DICE_ROLL_ANIMATION_DURATION / 4 puts the -15 frame at
            // 100 ms, before the -20 peak at 160 ms.
            offsetY.animateTo(
                targetValue = 0f,
                animationSpec = keyframes {
                    durationMillis = DICE_ROLL_ANIMATION_DURATION
                    0f at 0
                    -15f at DICE_ROLL_ANIMATION_DURATION / 4
                    -20f at 160
                    -10f at 240
                    0f at DICE_ROLL_ANIMATION_DURATION
                }
            )
        } else {
            offsetY.snapTo(0f)
        }
    }
    
    // Reading each Animatable's value here makes this composable recompose on every animation
    // frame.
    return this
        .offset(y = offsetY.value.dp)
        .scale(scale.value)
        .rotate(rotation)
}

/**
 * Composable to manage dice roll animation state
 */
@Composable
fun rememberDiceRollState(): Triple<
    DiceRollAnimationState,
    () -> Unit,  // triggerRollAll
    (BooleanArray) -> Unit  // triggerRollForDice
> {
    var animationState by remember { mutableStateOf(DiceRollAnimationState()) }
    
    // remember keeps the same lambda instance across recompositions while it still writes the
    // shared state.
    val triggerRollAll = remember {
        {
            animationState = DiceRollAnimationState(
                isRolling = true,
                diceToAnimate = BooleanArray(5) { true }
            )
        }
    }
    
    val triggerRollForDice = remember {
        { diceToRoll: BooleanArray ->
            animationState = DiceRollAnimationState(
                isRolling = true,
                diceToAnimate = diceToRoll
            )
        }
    }
    
    // Auto-reset animation state after animation completes
    LaunchedEffect(animationState.isRolling) {
        // Only the flag is a key, so triggering again while already rolling does not restart this
        // wait.
        if (animationState.isRolling) {
            // This waits 100 ms past the last staggered die's 400 ms spin before clearing the flag,
            // and the rotation then snaps back to 0.
            val lastStagger = animationState.diceToAnimate.lastIndexOf(true).coerceAtLeast(0) * 50L
            delay(DICE_ROLL_ANIMATION_DURATION.toLong() + lastStagger + 100)
            // copy keeps diceToAnimate, so only the rolling flag changes.
            animationState = animationState.copy(isRolling = false)
        }
    }
    
    return Triple(animationState, triggerRollAll, triggerRollForDice)
}

/**
 * Score placement animation modifier
 */
@Composable
fun Modifier.scorePlacementAnimation(
    isPlacing: Boolean
): Modifier {
    val scale = remember { Animatable(1.0f) }
    LaunchedEffect(isPlacing) {
        if (isPlacing) {
            // A 300 ms pulse that peaks at 1.15 after 100 ms and then returns to normal size.
            scale.animateTo(
                targetValue = 1.0f,
                animationSpec = keyframes {
                    durationMillis = 300
                    1.0f at 0
                    1.15f at 100
                    1.0f at 300
                }
            )
        } else {
            scale.snapTo(1.0f)
        }
    }
    
    return this.scale(scale.value)
}
