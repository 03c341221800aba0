/*
 * Advances the turn timer one second through the engine, so callers repeat it with fresh timer
 * values.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import net.syveria.chris.zenvinex.game.DuelGameEngine

internal suspend fun <M> runTurnTimerTick(
    currentTurnTimeRemaining: Int?,
    currentTurnTimeTotal: Int?,
    engine: DuelGameEngine<M>,
    state: MutableState<M>
) {
    // Skips when either time is null or none remains; for example, 30 left is passed on as 29.
    if (currentTurnTimeRemaining != null && currentTurnTimeTotal != null && currentTurnTimeRemaining > 0) {
        delay(1000L)
        state.value = engine.onTurnTimer(
            state.value,
            currentTurnTimeRemaining - 1,
            currentTurnTimeTotal
        )
    }
}
