/*
 * Connects the duel screen to the game sync server and writes each incoming server event into the
 * screen's mutable states. The connection runs in a child coroutine of the receiver scope.
 * Meanwhile, the calling coroutine collects the client's event stream through one collector, which
 * updates connection and turn-sync flags, game state, opponent moves, results and dialog flags.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.syveria.chris.zenvinex.game.DuelGameEngine
import net.syveria.chris.zenvinex.game.TurnLogRecorder
import net.syveria.chris.zenvinex.network.websocket.GameSyncClient

/**
 * Two scopes are involved: the receiver scope owns the launched connect job, while the scope
 * parameter is what connect itself is given.
 */
@Suppress("LongParameterList")
internal suspend fun <S> CoroutineScope.webSocketSyncEffect(
    gameSyncClient: GameSyncClient?,
    scope: CoroutineScope,
    engine: DuelGameEngine<S>,
    recorder: TurnLogRecorder,
    playerId: String,
    isWebSocketConnected: MutableState<Boolean>,
    logTag: String,
    snackbarMessage: MutableState<String?>,
    isTurnSyncedFromServer: MutableState<Boolean>,
    state: MutableState<S>,
    opponentBonusBeforeMove: MutableState<Pair<Int, Int>?>,
    lastOpponentMove: MutableState<Triple<Int, Int, Int>?>,
    submitScoreId: MutableState<String?>,
    serverGameResult: MutableState<String?>,
    showGamePausedDialog: MutableState<Boolean>,
    showResumeRequestDialog: MutableState<Boolean>,
    opponentRecoveryTimeRemaining: MutableState<Int>,
    showOpponentDisconnectedDialog: MutableState<Boolean>
) {
    // With no sync client the function returns at once, launching nothing and leaving every state
    // as it was.
    gameSyncClient ?: return

    // Connect in parallel while this coroutine keeps collecting server events.
    launch { gameSyncClient.connect(scope) }
    // Each server event is handed to one GenericDuelContainerEventCollector, which writes into the given states;
    // this call suspends for as long as events keep arriving.
    gameSyncClient.events.collect(
        GenericDuelContainerEventCollector(
            engine, recorder, playerId, isWebSocketConnected, logTag,
            snackbarMessage, isTurnSyncedFromServer, state,
            opponentBonusBeforeMove, lastOpponentMove, submitScoreId, serverGameResult,
            showGamePausedDialog, showResumeRequestDialog,
            opponentRecoveryTimeRemaining, showOpponentDisconnectedDialog
        )
    )
}
