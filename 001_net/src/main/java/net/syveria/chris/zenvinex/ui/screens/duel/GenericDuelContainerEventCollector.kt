/*
 * Turns server game events from a flow into UI state by routing each GameEvent to the engine,
 * which takes the current game state S and returns the next one, and by setting the Compose state
 * holders for dialogs, results and sync flags. Every branch reads state.value, passes it to an
 * engine method and writes the result back, so all changes go through the engine. Rolls are logged
 * in the turn log recorder before the engine applies them. A snackbar text built by a branch is
 * published once, after the when block.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import net.syveria.chris.zenvinex.database.GameCacheManager
import net.syveria.chris.zenvinex.database.models.SavedGameState
import net.syveria.chris.zenvinex.game.DuelGameEngine
import net.syveria.chris.zenvinex.game.TurnLogRecorder
import net.syveria.chris.zenvinex.network.websocket.GameEvent
import net.syveria.chris.zenvinex.ui.playerFacingText
import net.syveria.chris.zenvinex.util.Log
import org.jetbrains.compose.resources.getString
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.opponent_did_not_reconnect
import zenvinex.composeapp.generated.resources.opponent_reconnected
import zenvinex.composeapp.generated.resources.resume_declined_toast
import zenvinex.composeapp.generated.resources.toast_game_abandoned_inactivity
import zenvinex.composeapp.generated.resources.toast_opponent_left_solo_mode
import zenvinex.composeapp.generated.resources.toast_reconnected
import zenvinex.composeapp.generated.resources.toast_reconnecting

/**
 * Generic implementation of FlowCollector for GameEvents with DuelGameEngine.
 * Delegates game-specific logic to the engine's event handler methods.
 */
internal class GenericDuelContainerEventCollector<S>(
    private val engine: DuelGameEngine<S>,
    private val turnLogRecorder: TurnLogRecorder,
    private val playerId: String,
    private val isWebSocketConnected: MutableState<Boolean>,
    private val logTag: String,
    private val snackbarMessage: MutableState<String?>,
    private val isTurnSyncedFromServer: MutableState<Boolean>,
    private val state: MutableState<S>,
    private val opponentBonusBeforeMove: MutableState<Pair<Int, Int>?>,
    private val lastOpponentMove: MutableState<Triple<Int, Int, Int>?>,
    private val submitScoreId: MutableState<String?>,
    private val serverGameResult: MutableState<String?>,
    private val showGamePausedDialog: MutableState<Boolean>,
    private val showResumeRequestDialog: MutableState<Boolean>,
    private val opponentRecoveryTimeRemaining: MutableState<Int>,
    private val showOpponentDisconnectedDialog: MutableState<Boolean>
) : FlowCollector<GameEvent> {

    override suspend fun emit(event: GameEvent) {
        // Set only by branches that have something to show; events that leave it null do not touch
        // snackbarMessage, so an earlier message stays in place.
        var localizedSnackbarMessage: String? = null
        when (event) {
            is GameEvent.Connected -> {
                isWebSocketConnected.value = true
                Log.d(logTag, "WebSocket connecté")
            }
            is GameEvent.Disconnected -> {
                isWebSocketConnected.value = false
                Log.d(logTag, "WebSocket déconnecté")
            }
            is GameEvent.ConnectionError -> {
                Log.d(logTag, "Erreur connexion: ${event.message}")
                // Unlike the other snackbar texts, this one comes from the event itself through
                // the playerFacingText extension and not from a fixed string resource.
                localizedSnackbarMessage = event.playerFacingText()
            }

            is GameEvent.TurnChanged -> {
                Log.d(logTag, "TURN_CHANGED: myTurn=${event.myTurn}, turnNumber=${event.turnNumber}")
                // The flag is raised before the engine applies the turn, and GameSync raises it
                // too; this collector never lowers it.
                isTurnSyncedFromServer.value = true
                state.value = engine.onTurnChanged(state.value, event.myTurn, event.turnNumber)
            }
            is GameEvent.RollResult -> {
                Log.d(logTag, "ROLL_RESULT: diceValues=${event.diceValues.toList()}, rollNumber=${event.rollNumber}")

                // Enregistre le lancer avec les dés gardés avant ce lancer
                val keptDiceBefore = engine.extractCommonData(state.value).playerKeptDice
                // The kept dice are read from the state before onRollResult replaces it, so the
                // log pairs this roll with the dice held going into it and not with the result
                // after it.
                turnLogRecorder.onRoll(event.diceValues, keptDiceBefore)

                state.value = engine.onRollResult(state.value, event.diceValues, event.rollNumber)
            }
            is GameEvent.OpponentRoll -> {
                Log.d(logTag, "OPPONENT_ROLL: diceValues=${event.diceValues.toList()}, rollNumber=${event.rollNumber}")
                state.value = engine.onOpponentRoll(state.value, event.diceValues, event.keptDice, event.rollNumber)
            }
            is GameEvent.OpponentMove -> {
                Log.d(logTag, "OPPONENT_MOVE: row=${event.row}, col=${event.column}, score=${event.score}")
                // Capture the opponent's bonus score BEFORE processing the move
                opponentBonusBeforeMove.value =
                    Pair(event.column, engine.getOpponentBonusScore(state.value, event.column))
                state.value = engine.onOpponentMove(state.value, event.row, event.column, event.score)
                // Holds (row, column, score) and is set after the engine has applied the move.
                // AutoMove also sets this triple but never refreshes opponentBonusBeforeMove.
                lastOpponentMove.value = Triple(event.row, event.column, event.score)
            }
            is GameEvent.GameEnd -> {
                Log.d(logTag, "GAME_END: winnerId=${event.winnerId}, scoreId=${event.scoreId}")
                // A null scoreId keeps any earlier value instead of clearing it.
                event.scoreId?.let { submitScoreId.value = it }

                // With playerId "p1": a null winner gives DRAW, "p1" gives VICTORY and any other
                // id, such as "p2", gives DEFEAT.
                val result = when (event.winnerId) {
                    null -> "DRAW"
                    playerId -> "VICTORY"
                    else -> "DEFEAT"
                }
                serverGameResult.value = result
                state.value = engine.setGameOver(state.value)
                // The game is over: no wait for a disconnected opponent stays open over the result.
                showOpponentDisconnectedDialog.value = false
            }
            is GameEvent.OpponentAbandoned,
            is GameEvent.OpponentForfeited -> {
                Log.d(logTag, "Adversaire a abandonné")
                // Both events count as a win without checking any winner id, and, unlike GameEnd,
                // they leave submitScoreId unchanged.
                serverGameResult.value = "VICTORY"
                state.value = engine.setGameOver(state.value)
                showOpponentDisconnectedDialog.value = false
            }

            is GameEvent.GameSync -> {
                Log.d(logTag, "GAME_SYNC: turnNumber=${event.turnNumber}, isMyTurn=${event.isMyTurn}, " +
                    "diceCount=${event.diceValues.size}, rollCount=${event.rollCount}, " +
                    "myGrid=${event.myGridScores.size}, opGrid=${event.opponentGridScores.size}, " +
                    "hasCachedState=${event.cachedState != null}")
                isTurnSyncedFromServer.value = true
                // Synchroniser l'état avec les données du backend (grilles, dés, roll count)
                state.value = engine.onGameSync(
                    state = state.value,
                    isMyTurn = event.isMyTurn,
                    turnNumber = event.turnNumber,
                    diceValues = event.diceValues,
                    keptDice = event.keptDice,
                    rollCount = event.rollCount,
                    myGridScores = event.myGridScores,
                    opponentGridScores = event.opponentGridScores
                )

                // If backend sent cachedState, save to local cache
                event.cachedState?.let { cachedStateJson ->
                    Log.d(logTag, "GAME_SYNC: Backend cachedState available, saving locally")
                    try {
                        // A new Json instance is built for each sync. ignoreUnknownKeys lets extra
                        // fields in the backend payload decode without failing.
                        val cacheJson = kotlinx.serialization.json.Json { ignoreUnknownKeys = true }
                        val savedState = cacheJson.decodeFromString(
                            SavedGameState.serializer(),
                            cachedStateJson
                        )
                        GameCacheManager.getInstance().saveGame(savedState)
                    } catch (e: Exception) {
                        // Decode and save failures are only logged, so the state already set by
                        // onGameSync stays in place when the cache cannot be written.
                        Log.d(logTag, "GAME_SYNC: Error parsing cachedState: ${e.message}")
                    }
                }
            }

            is GameEvent.TurnTimer -> {
                Log.d(logTag, "TURN_TIMER: remaining=${event.remainingSeconds}s, total=${event.totalSeconds}s")
                state.value = engine.onTurnTimer(state.value, event.remainingSeconds, event.totalSeconds)
            }

            is GameEvent.TurnTimeout -> {
                Log.d(logTag, "TURN_TIMEOUT: playerId=${event.playerId}, count=${event.timeoutCount}/${event.maxTimeouts}")
                // The timeout counts as the player's only when the ids match exactly; any other id
                // is treated as the opponent's.
                val isPlayerTimeout = event.playerId == playerId
                state.value = engine.onTurnTimeout(state.value, isPlayerTimeout, event.timeoutCount, event.maxTimeouts)
            }

            is GameEvent.GamePaused -> {
                Log.d(logTag, "GAME_PAUSED: pausedBy=${event.pausedBy}, pausesRemaining=${event.pausesRemaining}")
                val pausedByMe = event.pausedBy == playerId
                // pausedByMe is worked out here from the ids, and the raw pausedBy is still passed
                // on to the engine.
                state.value = engine.onGamePaused(state.value, event.pausedBy, event.pausesRemaining, pausedByMe)
                // The dialog opens whoever paused; only GameResumed closes it.
                showGamePausedDialog.value = true
            }

            is GameEvent.GameResumed -> {
                Log.d(logTag, "GAME_RESUMED: remainingSeconds=${event.remainingSeconds}")
                state.value = engine.onGameResumed(state.value, event.remainingSeconds)
                showGamePausedDialog.value = false
                // A resume also closes any open resume request, so neither dialog outlives the
                // pause.
                showResumeRequestDialog.value = false
            }

            is GameEvent.ResumeRequested -> {
                Log.d(logTag, "RESUME_REQUESTED")
                // Only the dialog opens; the game state is not changed until the request is
                // answered.
                showResumeRequestDialog.value = true
            }

            is GameEvent.ResumeDeclined -> {
                Log.d(logTag, "RESUME_DECLINED")
                // Clears the resume-request flag in the state so that a new request can be made
                // after the refusal.
                state.value = engine.setResumeRequested(state.value, false)
                showResumeRequestDialog.value = false
                localizedSnackbarMessage = getString(Res.string.resume_declined_toast)
            }

            is GameEvent.OpponentDisconnected -> {
                Log.d(logTag, "OPPONENT_DISCONNECTED: recoveryTime=${event.recoveryTimeSeconds}s")
                // Only the starting number of seconds is stored here; this collector does not
                // count it down.
                opponentRecoveryTimeRemaining.value = event.recoveryTimeSeconds
                showOpponentDisconnectedDialog.value = true
            }

            is GameEvent.OpponentReconnected -> {
                Log.d(logTag, "OPPONENT_RECONNECTED")
                showOpponentDisconnectedDialog.value = false
                // The opponent name comes from the engine's common data and is put into the
                // localized text.
                val opponentName = engine.extractCommonData(state.value).opponentName
                localizedSnackbarMessage = getString(Res.string.opponent_reconnected, opponentName)
            }

            is GameEvent.CrashRecoveryExpired -> {
                Log.d(logTag, "CRASH_RECOVERY_EXPIRED: winner=${event.winnerId}")
                // The winnerId is only logged here; no result is set and the game is not marked
                // over in this branch.
                showOpponentDisconnectedDialog.value = false
                val opponentName = engine.extractCommonData(state.value).opponentName
                localizedSnackbarMessage = getString(Res.string.opponent_did_not_reconnect, opponentName)
            }

            is GameEvent.AutoMove -> {
                Log.d(logTag, "AUTO_MOVE: player=${event.playerId}, row=${event.row}, col=${event.column}, score=${event.score}")
                // Applique le mouvement uniquement s'il vient de l'adversaire
                if (event.playerId != playerId) {
                    // The engine treats an opponent's auto-move like a normal move. The player's
                    // own auto-moves are ignored here.
                    state.value = engine.onOpponentMove(state.value, event.row, event.column, event.score)
                    lastOpponentMove.value = Triple(event.row, event.column, event.score)
                }
            }

            is GameEvent.GameAbandoned -> {
                Log.d(logTag, "GAME_ABANDONED: reason=${event.reason}")
                // The game ends without a serverGameResult being set, so no victory or defeat
                // value comes from this event.
                state.value = engine.setGameOver(state.value)
                localizedSnackbarMessage = getString(Res.string.toast_game_abandoned_inactivity)
            }

            is GameEvent.SoloModeStarted -> {
                Log.d(logTag, "SOLO_MODE_STARTED")
                val opponentName = engine.extractCommonData(state.value).opponentName
                localizedSnackbarMessage = getString(Res.string.toast_opponent_left_solo_mode, opponentName)
            }

            is GameEvent.Reconnecting -> {
                Log.d(logTag, "RECONNECTING: attempt=${event.attempt}, remaining=${event.remainingSeconds}s")
                // Only a notice is shown; isWebSocketConnected is left as it was, since the
                // Connected and Disconnected events alone change it.
                localizedSnackbarMessage = getString(Res.string.toast_reconnecting)
            }

            is GameEvent.Reconnected -> {
                Log.d(logTag, "RECONNECTED")
                // Same as above: the connection flag waits for a Connected event.
                localizedSnackbarMessage = getString(Res.string.toast_reconnected)
            }

            else -> {}
        }
        // Other event types reach the empty else branch and change nothing here, including the
        // snackbar.
        if (localizedSnackbarMessage != null) {
            snackbarMessage.value = localizedSnackbarMessage
        }
    }
}
