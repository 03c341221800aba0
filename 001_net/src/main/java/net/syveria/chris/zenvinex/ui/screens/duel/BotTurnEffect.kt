/*
 * Starts the bot's turn after a half-second pause, only when it is not the player's turn, the game
 * is not over and the match is against a bot; with no bot wrapper, nothing happens.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import net.syveria.chris.zenvinex.game.BotWrapper
import net.syveria.chris.zenvinex.game.DuelGameEngine

internal suspend fun <S> botTurnEffect(
    engine: DuelGameEngine<S>,
    botWrapper: BotWrapper?,
    scope: CoroutineScope,
    state: MutableState<S>
) {
    val common = engine.extractCommonData(state.value)
    if (common.isPlayerTurn || common.isGameOver || !common.isVsBot) return

    delay(500L)
    botWrapper?.playTurn(scope)
}
