package net.syveria.chris.zenvinex.ui.screens.duel

import androidx.compose.runtime.MutableState
import net.syveria.chris.zenvinex.game.DuelGameEngine

/**
 * Checks if opponent has ever been ahead during the game.
 * We track this because if opponent was ever ahead, then a player win is a comeback.
 */
internal suspend fun <S> wasLosingDuringGameCheck(
    engine: DuelGameEngine<S>,
    state: MutableState<S>,
    wasLosingDuringGame: MutableState<Boolean>
) {
    val data = engine.extractCommonData(state.value)
    // Only ever sets true, never resets; a lead once the game is over does not count.
    if (!data.isGameOver && data.opponentScore > data.playerScore) {
        wasLosingDuringGame.value = true
    }
}
