/*
 * Runs one one-second step of the opponent recovery countdown, so callers repeat it to keep
 * counting.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun runOpponentRecoveryCountdown(
    showOpponentDisconnectedDialog: MutableState<Boolean>,
    opponentRecoveryTimeRemaining: MutableState<Int>
) {
    // Neither waits nor decrements once the dialog is hidden or the time reaches zero.
    if (showOpponentDisconnectedDialog.value && opponentRecoveryTimeRemaining.value > 0) {
        delay(1000L)
        opponentRecoveryTimeRemaining.value = opponentRecoveryTimeRemaining.value - 1
    }
}
