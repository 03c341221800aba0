/*
 * Sends a placed score with the current dice and the player's whole grid as flat scores, then ends
 * the turn. The state is read from the delegate for both values. If sending the move throws, no
 * end-turn is sent.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import androidx.compose.runtime.MutableState
import net.syveria.chris.zenvinex.game.DuelGameEngine
import net.syveria.chris.zenvinex.network.websocket.GameSyncClient

internal suspend fun <S> sendMoveAndEndTurn(
    engine: DuelGameEngine<S>,
    gameSyncClient: GameSyncClient,
    row: Int, col: Int, score: Int,
    stateDelegate: MutableState<S>,
) {
    val flatScores = engine.playerGridToFlatScores(currentState(stateDelegate))
    gameSyncClient.sendMove(
        row = row, column = col, score = score,
        diceValues = engine.extractCommonData(currentState(stateDelegate)).playerDice,
        gridScores = flatScores,
    )
    gameSyncClient.sendEndTurn()
}
