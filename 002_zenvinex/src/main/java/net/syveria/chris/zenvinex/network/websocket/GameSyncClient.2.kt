/*
 * Keeps one WebSocket connection to a game's sync endpoint and turns each incoming JSON text frame
 * into a GameEvent on a shared flow. connect launches a job that opens ws or wss;
 * runWebSocketSession stores the session, marks it connected, clears reconnect bookkeeping, sends
 * JOIN, emits Connected and reads frames until the server closes. onSessionEnded then either
 * starts attemptReconnect, which waits five seconds and calls connect again within a 15 minute
 * window, or emits Disconnected. The send methods write only while a session is stored and the
 * connected flag is set. Every message is a WsMessage envelope whose payload is itself a JSON
 * string.
 */
package net.syveria.chris.zenvinex.network.websocket

import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.ws
import io.ktor.client.plugins.websocket.wss
import io.ktor.websocket.Frame
import io.ktor.websocket.WebSocketSession
import io.ktor.websocket.readText
import io.ktor.websocket.send
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.serialization.json.Json
import net.syveria.chris.zenvinex.network.ApiConfig
import net.syveria.chris.zenvinex.network.TokenProvider
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import net.syveria.chris.zenvinex.util.isDebugBuild

/**
 * gameId picks the endpoint path. playerId is sent in JOIN and compared with the turn holder ids
 * the server sends, to decide whether a turn or timer belongs to this player.
 */
class GameSyncClient(
    private val tokenProvider: TokenProvider,
    private val gameId: String,
    private val playerId: String
) {
    /**
     * Unknown keys in server JSON are ignored rather than failing the parse, and default-valued
     * fields are still written when encoding, so outgoing payloads always carry every field.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
    }

    /**
     * The WebSockets plugin pings the server every 30 seconds while a session is open.
     */
    private val client = HttpClient {
        install(WebSockets) {
            pingIntervalMillis = 30_000
        }
    }

    /**
     * Written from the connection coroutine and read by the send methods, which may run on other
     * threads.
     */
    @Volatile
    @Suppress("VolatileLongOrDoubleField")  // WebSocketSession is not a primitive
    private var session: WebSocketSession? = null
    /**
     * Replaced on every connect call, including the ones made by reconnects, so cancelling it only
     * reaches the most recent connection coroutine.
     */
    private var connectionJob: Job? = null

    /**
     * With no replay and DROP_OLDEST, emit never suspends: a slow collector loses the oldest of up
     * to 64 buffered events, and events emitted while nobody collects are lost.
     */
    private val _events = MutableSharedFlow<GameEvent>(
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val events: SharedFlow<GameEvent> = _events.asSharedFlow()

    /** Stable player position: true if this player is player 1, null until the first GAME_SYNC */
    private var isPlayer1: Boolean? = null

    /**
     * Set only once a session has opened and cleared when that session ends or on disconnect;
     * together with session it gates every send method.
     */
    @Volatile
    private var _isConnected = false
    val isConnected: Boolean get() = _isConnected

    /**
     * Cleared by disconnect and briefly by forceReconnect; while false, an ended or failed
     * connection emits Disconnected instead of retrying.
     */
    @Volatile
    private var shouldReconnect = true
    /**
     * Counts retries since the last successful open and is reported in each Reconnecting event.
     */
    private var reconnectAttempts = 0
    /**
     * 15 minutes expressed in milliseconds, 900000.
     */
    private val maxReconnectTime = 15 * 60 * 1000L
    /**
     * Zero means no retry window is running; attemptReconnect stamps the first failure time here
     * and resetReconnectState clears it.
     */
    private var reconnectStartTime = 0L

    /**
     * Returns as soon as the connection coroutine is launched, not when the session opens. Success
     * is reported through the Connected event on the flow.
     */
    suspend fun connect(scope: CoroutineScope) {
        val baseWsUrl = ApiConfig.getWebSocketUrl("/ws/game/$gameId")
        val host = extractHost(baseWsUrl)
        val port = extractPort(baseWsUrl)
        val path = "/ws/game/$gameId"
        // The path is rebuilt from gameId, so only scheme, host and port are taken from the
        // configured URL.
        val isSecure = baseWsUrl.startsWith("wss://")

        if (isDebugBuild()) {
            println("[GAME_SYNC] Connecting to WebSocket: wsUrl=$baseWsUrl, host=$host, port=$port, path=$path, isSecure=$isSecure, playerId=$playerId, gameId=$gameId")
        }

        // The coroutine runs in the caller's scope, so cancelling that scope also ends the session
        // and stops any reconnect loop.
        connectionJob = scope.launch {
            // Tells the catch below whether the failure came before the session opened, in which
            // case onSessionEnded never ran and this block must decide about reconnecting.
            var sessionOpened = false
            try {
                if (isSecure) {
                    client.wss(
                        host = host,
                        port = port,
                        path = path
                    ) {
                        // Set before the session runs, so an exception thrown later inside it is
                        // not handled a second time by the catch.
                        sessionOpened = true
                        runWebSocketSession(this, scope)
                    }
                } else {
                    client.ws(
                        host = host,
                        port = port,
                        path = path
                    ) {
                        sessionOpened = true
                        runWebSocketSession(this, scope)
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that a cancelled job finishes as cancelled instead of being treated
                // as a connection error and retried.
                throw e
            } catch (e: Exception) {
                if (isDebugBuild()) {
                    println("[GAME_SYNC] WebSocket error: ${e.message}")
                }
                // An opened session already handled its ending in onSessionEnded.
                if (!sessionOpened) {
                    if (shouldReconnect) {
                        attemptReconnect(scope)
                    } else {
                        _events.emit(GameEvent.Disconnected)
                    }
                }
            }
        }
    }

    /**
     * Runs inside the ws or wss block and keeps the session open until the incoming channel ends
     * or a Close frame arrives; its finally ensures onSessionEnded runs however the loop exits.
     */
    private suspend fun runWebSocketSession(wsSession: DefaultClientWebSocketSession, scope: CoroutineScope) {
        if (isDebugBuild()) {
            println("[GAME_SYNC] WebSocket connected successfully!")
        }
        session = wsSession
        _isConnected = true
        // A successful open ends any retry window, so a later drop starts a fresh 15 minutes with
        // the attempt count back at zero.
        resetReconnectState()

        if (isDebugBuild()) {
            println("[GAME_SYNC] Sending JOIN message...")
        }
        // Send JOIN message
        sendJoin()
        // Emitted only after JOIN has been sent, so a collector reacting to Connected can send
        // immediately. Sending needs session and _isConnected, both set just above.
        _events.emit(GameEvent.Connected)
        if (isDebugBuild()) {
            println("[GAME_SYNC] Connected event emitted")
        }

        // Only text frames are handled; binary, ping and pong frames are skipped, and a Close
        // frame ends the loop.
        try {
            // Listen for messages
            for (frame in wsSession.incoming) {
                when (frame) {
                    is Frame.Text -> {
                        val text = frame.readText()
                        handleMessage(text)
                    }
                    is Frame.Close -> break
                    else -> {}
                }
            }
        } finally {
            // Runs on normal close, on an exception and on cancellation alike.
            onSessionEnded(scope, wsSession)
        }
    }

    /**
     * Decides what follows a session that has ended: reconnect while shouldReconnect is set,
     * otherwise report Disconnected.
     */
    private suspend fun onSessionEnded(scope: CoroutineScope, endedSession: WebSocketSession) {
        // Only clear state if no newer session has replaced this one
        if (session === endedSession) {
            // The identity check guards against an older session ending after a newer connect has
            // already stored its own session; clearing it then would block sends on the live
            // connection.
            session = null
            _isConnected = false
        }

        // A cancelled coroutine, as after disconnect or forceReconnect, stops here, so cancelling
        // neither schedules a retry nor emits Disconnected.
        if (!currentCoroutineContext().isActive) return

        if (shouldReconnect) {
            if (isDebugBuild()) {
                println("[GAME_SYNC] Session terminée, tentative de reconnexion...")
            }
            attemptReconnect(scope)
        } else {
            _events.emit(GameEvent.Disconnected)
        }
    }

    @Suppress("TooGenericExceptionCaught")
    private suspend fun sendJoin() {
        // A missing token still sends JOIN, just with an empty token field.
        val token = tokenProvider.getToken() ?: ""
        val joinPayload = GameJoinPayload(
            playerId = playerId,
            token = token
        )
        // The join payload is encoded to a JSON string first and then placed as a string field in
        // the envelope, so the server receives JSON inside JSON; every send method and
        // handleMessage follow the same scheme.
        val message = WsMessage(
            type = "JOIN",
            payload = json.encodeToString(GameJoinPayload.serializer(), joinPayload)
        )
        session?.send(json.encodeToString(WsMessage.serializer(), message))
    }

    /**
     * Decodes the envelope, then decodes its payload with the serializer chosen by the type field
     * and emits the matching event. Message types not listed are ignored without an event, and
     * JOINED emits nothing.
     */
    private suspend fun handleMessage(text: String) {
        try {
            val wsMessage = json.decodeFromString(WsMessage.serializer(), text)

            when (wsMessage.type) {
                "JOINED" -> {
                    // Game joined successfully
                }
                "GAME_SYNC" -> {
                    val syncPayload = json.decodeFromString(GameSyncPayload.serializer(), wsMessage.payload)
                    val game = syncPayload.game
                    // Inférer isPlayer1 en comparant playerId avec player1Id de la partie
                    // isPlayer1 reste STABLE pendant toute la partie (contrairement à isMyTurn)
                    if (isPlayer1 == null && game != null) {
                        // Fixed from the first GAME_SYNC that carries a game and never recomputed;
                        // for example, a playerId equal to game.player1Id stores true for the rest
                        // of the game.
                        isPlayer1 = playerId == game.player1Id
                    }
                    if (isDebugBuild()) {
                        println("[WS] GAME_SYNC parsed: gameId=${game?.id}, currentTurn=${syncPayload.currentTurn}, turnNumber=${syncPayload.turnNumber}, isMyTurn=${syncPayload.isMyTurn}, hasCachedState=${syncPayload.cachedState != null}, isPlayer1=${isPlayer1}")
                    }
                    _events.emit(
                        GameEvent.GameSync(
                            gameState = syncPayload.gameState,
                            turnNumber = syncPayload.turnNumber,
                            currentTurn = syncPayload.currentTurn,
                            isMyTurn = syncPayload.isMyTurn,
                            myGridScores = syncPayload.myGridScores.toIntArray(),
                            opponentGridScores = syncPayload.opponentGridScores.toIntArray(),
                            diceValues = syncPayload.diceValues.toIntArray(),
                            keptDice = syncPayload.keptDice.toBooleanArray(),
                            rollCount = syncPayload.rollCount,
                            cachedState = syncPayload.cachedState
                        )
                    )
                }
                "ROLL_RESULT" -> {
                    val resultPayload = json.decodeFromString(RollResultPayload.serializer(), wsMessage.payload)
                    _events.emit(
                        GameEvent.RollResult(
                            diceValues = resultPayload.diceValues.toIntArray(),
                            rollNumber = resultPayload.rollNumber,
                            validatedKept = resultPayload.keptDice.toBooleanArray()
                        )
                    )
                }
                "OPPONENT_MOVE" -> {
                    val movePayload = json.decodeFromString(OpponentMovePayload.serializer(), wsMessage.payload)
                    _events.emit(
                        GameEvent.OpponentMove(
                            row = movePayload.row,
                            column = movePayload.column,
                            score = movePayload.score
                        )
                    )
                }
                "OPPONENT_ROLL" -> {
                    val rollPayload = json.decodeFromString(OpponentRollPayload.serializer(), wsMessage.payload)
                    // Convertir keptDice (indices) en BooleanArray pour l'UI
                    val keptBoolArray = BooleanArray(5) { idx -> idx in rollPayload.keptDice }
                    _events.emit(
                        GameEvent.OpponentRoll(
                            diceValues = rollPayload.diceValues,
                            keptDice = keptBoolArray,
                            rollCount = rollPayload.rollNumber
                        )
                    )
                }
                "TURN_CHANGED" -> {
                    // Turn ownership is derived here from the turn holder id, so a payload for
                    // another player yields isMyTurn false.
                    val turnPayload = json.decodeFromString(TurnChangedPayload.serializer(), wsMessage.payload)
                    // It is our turn when the current turn holder is this player
                    val isMyTurnNow = playerId == turnPayload.currentTurn
                    _events.emit(
                        GameEvent.TurnChanged(
                            isMyTurn = isMyTurnNow,
                            turnNumber = turnPayload.turnNumber
                        )
                    )
                }
                "OPPONENT_DISCONNECTED" -> {
                    val disconnectPayload = json.decodeFromString(OpponentDisconnectedPayload.serializer(), wsMessage.payload)
                    _events.emit(
                        GameEvent.OpponentDisconnected(
                            recoveryTimeSeconds = disconnectPayload.recoveryTimeSeconds,
                            deadline = disconnectPayload.deadline
                        )
                    )
                }
                "OPPONENT_RECONNECTED" -> _events.emit(GameEvent.OpponentReconnected)
                "GAME_RESUMED" -> {
                    val resumePayload = json.decodeFromString(GameResumedPayload.serializer(), wsMessage.payload)
                    _events.emit(
                        GameEvent.GameResumed(
                            remainingRecoverySeconds = resumePayload.remainingSeconds
                        )
                    )
                }
                "RESUME_REQUESTED" -> _events.emit(GameEvent.ResumeRequested)
                "RESUME_DECLINED" -> _events.emit(GameEvent.ResumeDeclined)
                "OPPONENT_ABANDONED" -> _events.emit(GameEvent.OpponentAbandoned)
                "TURN_TIMER" -> {
                    val timerPayload = json.decodeFromString(TurnTimerPayload.serializer(), wsMessage.payload)
                    // The timer is ours when the current turn holder is this player
                    val isMyTurnForTimer = playerId == timerPayload.currentTurn
                    _events.emit(
                        GameEvent.TurnTimer(
                            remainingSeconds = timerPayload.remainingSeconds,
                            totalSeconds = timerPayload.totalSeconds,
                            isMyTimer = isMyTurnForTimer
                        )
                    )
                }
                "TURN_TIMEOUT" -> {
                    val timeoutPayload = json.decodeFromString(TurnTimeoutPayload.serializer(), wsMessage.payload)
                    _events.emit(
                        GameEvent.TurnTimeout(
                            playerId = timeoutPayload.playerId,
                            timeoutCount = timeoutPayload.timeoutCount,
                            maxTimeouts = timeoutPayload.maxTimeouts
                        )
                    )
                }
                "GAME_PAUSED" -> {
                    val pausedPayload = json.decodeFromString(GamePausedPayload.serializer(), wsMessage.payload)
                    _events.emit(
                        GameEvent.GamePaused(
                            pausedBy = pausedPayload.pausedBy,
                            pausesRemaining = pausedPayload.pausesRemaining
                        )
                    )
                }
                "GAME_END" -> {
                    val endPayload = json.decodeFromString(GameEndPayload.serializer(), wsMessage.payload)
                    // Use stable isPlayer1 to pick this player's score id
                    val myScoreId = if (isPlayer1 == true) endPayload.player1ScoreId else endPayload.player2ScoreId
                    _events.emit(GameEvent.GameEnd(
                        winnerId = endPayload.winnerId,
                        player1Points = endPayload.player1Points,
                        player2Points = endPayload.player2Points,
                        myScoreId = myScoreId
                    ))
                }
                "GAME_ABANDONED" -> {
                    val abandonedPayload = json.decodeFromString(GameAbandonedPayload.serializer(), wsMessage.payload)
                    _events.emit(GameEvent.GameAbandoned(abandonedPayload.reason, abandonedPayload.inactiveHours))
                }
                "AUTO_MOVE" -> {
                    val autoMovePayload = json.decodeFromString(AutoMovePayload.serializer(), wsMessage.payload)
                    _events.emit(
                        GameEvent.AutoMove(
                            playerId = autoMovePayload.playerId,
                            row = autoMovePayload.row,
                            column = autoMovePayload.column,
                            score = autoMovePayload.score
                        )
                    )
                }
                "SOLO_MODE_STARTED" -> {
                    val soloPayload = json.decodeFromString(SoloModeStartedPayload.serializer(), wsMessage.payload)
                    _events.emit(GameEvent.SoloModeStarted(loserEloChange = soloPayload.loserEloChange))
                }
                "CRASH_RECOVERY_EXPIRED" -> {
                    val crashPayload = json.decodeFromString(CrashRecoveryExpiredPayload.serializer(), wsMessage.payload)
                    _events.emit(GameEvent.CrashRecoveryExpired(
                        crashedPlayerId = crashPayload.crashedPlayerId,
                        winnerId = crashPayload.winnerId
                    ))
                }
                "OPPONENT_FORFEITED" -> {
                    val forfeitPayload = json.decodeFromString(OpponentForfeitedPayload.serializer(), wsMessage.payload)
                    _events.emit(GameEvent.OpponentForfeited(
                        forfeitingPlayerName = forfeitPayload.forfeitingPlayerName,
                        canContinueSolo = forfeitPayload.canContinueSolo
                    ))
                }
                "ERROR" -> _events.emit(GameEvent.ConnectionError(wsMessage.payload))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any decoding failure, in the envelope or in a payload, becomes a PARSING_FAILED
            // error event instead of ending the session; cancellation is rethrown above so it
            // still stops the coroutine.
            _events.emit(GameEvent.ConnectionError("Erreur de parsing: ${e.message}", NetworkErrorKind.PARSING_FAILED))
        }
    }

    /**
     * Like the other send methods, returns without sending and without any error while
     * disconnected, so a caller cannot tell from this call that the roll was dropped.
     */
    suspend fun sendRoll(diceValues: IntArray, keptDice: BooleanArray, rollCount: Int) {
        if (session == null || !_isConnected) return

        // Builds the payload from the per-die kept flags through DiceRollPayload.fromBooleanKept.
        val rollPayload = DiceRollPayload.fromBooleanKept(diceValues, rollCount, keptDice)
        val message = WsMessage(
            type = "ROLL",
            payload = json.encodeToString(DiceRollPayload.serializer(), rollPayload)
        )
        // The safe call covers a session cleared by onSessionEnded or disconnect between the check
        // above and this send.
        session?.send(json.encodeToString(WsMessage.serializer(), message))
    }

    /**
     * Sends the kept flags and current dice so the server can roll; its answer arrives as a
     * ROLL_RESULT event.
     */
    suspend fun sendRollRequest(keptDice: BooleanArray, currentDiceValues: IntArray) {
        if (session == null || !_isConnected) return

        val rollRequestPayload = RollRequestPayload(
            keptDice = keptDice.toList(),
            currentDiceValues = currentDiceValues.toList()
        )
        val message = WsMessage(
            type = "ROLL_REQUEST",
            payload = json.encodeToString(RollRequestPayload.serializer(), rollRequestPayload)
        )
        session?.send(json.encodeToString(WsMessage.serializer(), message))
    }

    /**
     * diceValues and gridScores are optional and sent as given.
     */
    suspend fun sendMove(row: Int, column: Int, score: Int, diceValues: IntArray?, gridScores: IntArray? = null) {
        if (session == null || !_isConnected) return

        val movePayload = MovePayload(
            row = row,
            column = column,
            score = score,
            diceValues = diceValues,
            gridScores = gridScores
        )
        val message = WsMessage(
            type = "MOVE",
            payload = json.encodeToString(MovePayload.serializer(), movePayload)
        )
        session?.send(json.encodeToString(WsMessage.serializer(), message))
    }

    suspend fun sendEndTurn() = sendSimpleMessage("END_TURN")

    suspend fun sendForfeit() = sendSimpleMessage("ABANDON")

    suspend fun sendPause() = sendSimpleMessage("PAUSE")

    suspend fun sendResume() = sendSimpleMessage("RESUME")

    suspend fun sendResumeRequest() = sendSimpleMessage("RESUME_REQUEST")
    suspend fun sendResumeAccept() = sendSimpleMessage("RESUME_ACCEPT")
    suspend fun sendResumeDecline() = sendSimpleMessage("RESUME_DECLINE")
    suspend fun sendContinueSolo() = sendSimpleMessage("CONTINUE_SOLO")

    /**
     * columnScores is passed through as an already formatted string.
     */
    suspend fun sendFinishSolo(finalScore: Int, columnScores: String) {
        if (session == null || !_isConnected) return
        val payload = FinishSoloPayload(
            finalScore = finalScore,
            columnScores = columnScores
        )
        val message = WsMessage(
            type = "FINISH_SOLO",
            payload = json.encodeToString(FinishSoloPayload.serializer(), payload)
        )
        session?.send(json.encodeToString(WsMessage.serializer(), message))
    }

    /**
     * Shared by the commands that need only a type; the envelope's payload carries no data.
     */
    private suspend fun sendSimpleMessage(type: String) {
        if (session == null || !_isConnected) return
        val message = WsMessage(type = type, payload = "")
        session?.send(json.encodeToString(WsMessage.serializer(), message))
    }

    /**
     * Emits Reconnecting, waits five seconds, then calls connect again unless a session is already
     * up or reconnecting was turned off meanwhile. It runs inside the failing connection's
     * coroutine, and connect launches a new coroutine, so each retry runs in a fresh job.
     */
    private suspend fun attemptReconnect(scope: CoroutineScope) {
        // Only the first failure of a series sets the start time; later retries measure from it
        // until a successful open resets it.
        if (reconnectStartTime == 0L) {
            reconnectStartTime = Clock.System.now().toEpochMilliseconds()
        }

        val elapsed = Clock.System.now().toEpochMilliseconds() - reconnectStartTime

        // After 15 minutes the loop stops for good with RECONNECT_FAILED; no further attempt is
        // scheduled and no Disconnected event follows.
        if (elapsed >= maxReconnectTime) {
            _events.emit(GameEvent.ConnectionError("Impossible de se reconnecter apres 15 minutes", NetworkErrorKind.RECONNECT_FAILED))
            return
        }

        reconnectAttempts++
        val remainingSeconds = ((maxReconnectTime - elapsed) / 1000).toInt()

        // maxSeconds is the time left in the window: 60000 ms elapsed gives (900000 - 60000) /
        // 1000 = 840 seconds.
        _events.emit(GameEvent.Reconnecting(attempts = reconnectAttempts, maxSeconds = remainingSeconds))

        // A fixed five-second pause between attempts, with no backoff.
        delay(5000)

        // Checked after the delay because disconnect or a successful forceReconnect may have
        // happened while waiting.
        if (shouldReconnect && !_isConnected) {
            connect(scope)
        }
    }

    /**
     * Also turns reconnecting back on, so opening a session re-enables automatic retries.
     */
    private fun resetReconnectState() {
        reconnectAttempts = 0
        reconnectStartTime = 0L
        shouldReconnect = true
    }

    /**
     * Does nothing while connected. Otherwise it drops the current connection job and starts
     * connect at once with a fresh retry window, instead of waiting for the pending delay in
     * attemptReconnect.
     */
    suspend fun forceReconnect(scope: CoroutineScope) {
        if (_isConnected) return

        // Cleared before cancelling so that the old job, if it reaches a shouldReconnect check
        // before the cancellation lands, does not start its own reconnect.
        shouldReconnect = false
        connectionJob?.cancel()
        session = null

        // The short pause gives the cancelled job time to unwind before reconnecting is turned
        // back on; cancel does not wait for the job to finish.
        delay(100)
        shouldReconnect = true
        resetReconnectState()
        connect(scope)
    }

    /**
     * Not suspending, so it can be called from non-coroutine code. Cancelling the job makes
     * onSessionEnded return early, so no Disconnected event follows this call.
     */
    fun disconnect() {
        shouldReconnect = false
        _isConnected = false
        connectionJob?.cancel()
        session = null
    }

    /**
     * Also closes the HttpClient, which cannot be used again afterwards, so this instance should
     * not connect again.
     */
    fun close() {
        disconnect()
        client.close()
    }

    /**
     * Strips the scheme, then anything from the first slash and from the first colon: a base of
     * wss, host, ":8443" and a path yields just the host.
     */
    private fun extractHost(url: String): String {
        return url
            .removePrefix("wss://")
            .removePrefix("ws://")
            .substringBefore("/")
            .substringBefore(":")
    }

    /**
     * An explicit port in the authority wins; without one, the scheme decides between 443 and 80.
     */
    private fun extractPort(url: String): Int {
        val afterProtocol = url.removePrefix("wss://").removePrefix("ws://")
        val hostPart = afterProtocol.substringBefore("/")
        return if (hostPart.contains(":")) {
            // A port text that does not parse as a number falls back to 443 whatever the scheme.
            hostPart.substringAfter(":").toIntOrNull() ?: 443
        } else {
            if (url.startsWith("wss")) 443 else 80
        }
    }
}
