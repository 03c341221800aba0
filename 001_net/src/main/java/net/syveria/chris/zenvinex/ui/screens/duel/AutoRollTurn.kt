/*
 * Performs the automatic first roll at the start of the player's turn. Online, it asks the game
 * server to roll through the sync client. Offline, it rolls locally through the engine, then logs
 * the roll and saves the new state.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.game.DuelGameEngine
import net.syveria.chris.zenvinex.game.TurnLogRecorder
import net.syveria.chris.zenvinex.network.websocket.GameSyncClient

@Suppress("LongParameterList")
internal suspend fun <S> autoRollTurn(
    engine: DuelGameEngine<S>,
    isOnlineGame: Boolean,
    gameSyncClient: GameSyncClient?,
    triggerRollAll: () -> Unit,
    turnLogRecorder: TurnLogRecorder,
    state: MutableState<S>,
    isWebSocketConnected: MutableState<Boolean>,
    isTurnSynced: MutableState<Boolean>,
    sessionId: String,
    playerId: String,
    backendCacheGameId: String,
    scope: CoroutineScope,
    deps: AppDependencies?,
    logTag: String
) {
    val common = engine.extractCommonData(state.value)
    // Acts only when it is the player's turn, no roll has been made yet and the game is not over,
    // so calling it again after the first roll does nothing.
    if (!common.isPlayerTurn || common.playerRollCount != 0 || common.isGameOver) return

    delay(300L)
    if (isOnlineGame && gameSyncClient != null) {
        // Online, the roll is skipped unless the socket is connected and the turn is synced;
        // triggerRollAll runs before the request is sent.
        if (!isWebSocketConnected.value || !isTurnSynced.value) return
        triggerRollAll()
        // First roll of the turn: nothing held, no dice values kept.
        gameSyncClient.sendRollRequest(
            BooleanArray(5),
            IntArray(5)
        )
    } else {
        // The rolled state is stored before anything else, so the dice logged and the state saved
        // both come from this roll, with no dice held.
        state.value = engine.localRoll(state.value, true)
        val updatedCommon = engine.extractCommonData(state.value)
        turnLogRecorder.onRoll(
            updatedCommon.playerDice,
            BooleanArray(5) { false }
        )
        saveCurrentState(engine, sessionId, playerId, backendCacheGameId, scope, state.value, deps, logTag)
    }
}
