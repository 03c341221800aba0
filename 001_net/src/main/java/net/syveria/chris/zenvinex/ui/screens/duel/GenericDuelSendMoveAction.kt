package net.syveria.chris.zenvinex.ui.screens.duel

import androidx.compose.runtime.MutableState
import net.syveria.chris.zenvinex.game.DuelGameEngine
import net.syveria.chris.zenvinex.network.websocket.GameSyncClient

/**
 * Sends the move, then ends the turn. If sendMove throws, sendEndTurn is never reached and the
 * turn stays open.
 */
internal suspend fun <S : Any> sendMoveAndEndTurn(
    engine: DuelGameEngine<S>,
    gameSyncClient: GameSyncClient,
    row: Int, col: Int, score: Int,
    stateDelegate: MutableState<S?>,
) {
    val flatScores = engine.playerGridToFlatScores(currentState(stateDelegate))
    gameSyncClient.sendMove(
        row = row, col = col, score = score,
        currentDice = engine.extractCommonData(currentState(stateDelegate)).playerDice,
        playerGrid = flatScores,
    )
    gameSyncClient.sendEndTurn()
}
