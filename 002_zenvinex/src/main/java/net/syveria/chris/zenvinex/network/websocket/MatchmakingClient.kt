/*
 * Finds an online match over a secure WebSocket. findMatch launches a coroutine in the caller's
 * scope that connects with a bearer token, sends FIND_MATCH, then reads text frames and turns each
 * decoded WsMessage into a MatchmakingEvent on a shared flow. Every message is an envelope whose
 * payload is itself a JSON string, so it is encoded and decoded twice. The stored session and the
 * connected flag are shared state: confirmMatch, sendRejoinDecision and cancelSearch only send
 * while both show an open connection, so they work only after a Connected event. cancelSearch,
 * disconnect and close end the search by cancelling the launched job.
 */
package net.syveria.chris.zenvinex.network.websocket

import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.wss
import io.ktor.client.request.header
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.WebSocketSession
import io.ktor.websocket.close
import io.ktor.websocket.readText
import io.ktor.websocket.send
import java.util.concurrent.CancellationException

import kotlin.time.Clock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import net.syveria.chris.zenvinex.network.ApiConfig
import net.syveria.chris.zenvinex.network.TokenProvider
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import net.syveria.chris.zenvinex.util.isDebugBuild

class MatchmakingClient(private val tokenProvider: TokenProvider) {

    /**
     * Unknown keys are ignored, so extra server fields don't fail decoding, and encodeDefaults
     * makes payload fields left at their default values still appear in the sent JSON.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
    }

    private val client = HttpClient {
        install(WebSockets) {
            // A ping frame goes out every 30,000 ms while the session is open.
            pingIntervalMillis = 30_000
        }
    }

    private var session: WebSocketSession? = null
    private var searchJob: Job? = null

    /**
     * With no replay, a collector that subscribes late misses earlier events. Up to 64 events are
     * buffered, and when the buffer is full the oldest is dropped, so emit never suspends the read
     * loop.
     */
    private val _events = MutableSharedFlow<MatchmakingEvent>(
        replay = 0,
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val events: SharedFlow<MatchmakingEvent> = _events.asSharedFlow()

    /**
     * Set when the session opens; cleared on a Close frame, at the end of the read loop, on a
     * connection error, and in cancelSearch and disconnect.
     */
    private var _isConnected = false
    val isConnected: Boolean get() = _isConnected

    /**
     * An empty list is ignored so the current types are kept. Entries are stored uppercased, so
     * ["zenvinex", "yams"] becomes ["ZENVINEX", "YAMS"].
     */
    fun setGameTypes(types: List<String>) {
        if (types.isNotEmpty()) {
            gameTypes = types.map { it.uppercase() }
        }
    }

    /**
     * Used until setGameTypes receives a non-empty list. It is never empty, so the first() call in
     * handleMessage always has an element.
     */
    private var gameTypes: List<String> = listOf("ZENVINEX")

    /**
     * Returns right after launching the job; connection and match results arrive only through
     * events.
     */
    suspend fun findMatch(scope: CoroutineScope) {
        val wsUrl = net.syveria.chris.zenvinex.network.ApiConfig.getWebSocketUrl("/ws/matchmaking")
        if (isDebugBuild()) println("[MATCHMAKING_CLIENT] findMatch() called, wsUrl=$wsUrl")
        // Only whether a token exists is logged, never its value.
        if (isDebugBuild()) println("[MATCHMAKING_CLIENT] Token: ${if (tokenProvider.getToken() != null) "present" else "NULL"}")

        searchJob = scope.launch {
            try {
                if (isDebugBuild()) println("[MATCHMAKING_CLIENT] About to connect WebSocket to $wsUrl")

                // The request block adds the Authorization header only when a token exists;
                // without one the connection is still attempted.
                client.wss(wsUrl, {
                    tokenProvider.getToken()?.let { token ->
                        if (isDebugBuild()) println("[MATCHMAKING_CLIENT] Adding Authorization header")
                        header("Authorization", "Bearer $token")
                    } ?: run {
                        if (isDebugBuild()) println("[MATCHMAKING_CLIENT] WARNING: No token available!")
                    }
                }) {
                    if (isDebugBuild()) println("[MATCHMAKING_CLIENT] WebSocket connected!")
                    // Stored before sendFindMatch, because that method sends through session.
                    session = this
                    _isConnected = true
                    _events.emit(MatchmakingEvent.Connected)
                    sendFindMatch()
                    // The loop ends when the incoming channel closes, after the server's close or
                    // a cancelled job.
                    for (frame in incoming) {
                        when (frame) {
                            is Frame.Text -> {
                                val text = frame.readText()
                                handleMessage(text)
                            }
                            is Frame.Close -> {
                                _isConnected = false
                                _events.emit(MatchmakingEvent.Disconnected)
                            }
                            else -> {}
                        }
                    }
                    // The identity check stops this ending session from clearing a session that a
                    // later findMatch has already stored.
                    if (session === this) session = null
                    // If a Close frame already emitted Disconnected, the flag is false here, so
                    // the event is not emitted twice.
                    if (_isConnected) {
                        _isConnected = false
                        _events.emit(MatchmakingEvent.Disconnected)
                    }
                }
                if (isDebugBuild()) println("[MATCHMAKING_CLIENT] WebSocket connection closed normally")
            } catch (e: CancellationException) {
                // cancelSearch()/disconnect() end the search: not a connection error
                throw e
            } catch (e: Exception) {
                if (isDebugBuild()) println("[MATCHMAKING_CLIENT] WebSocket error: ${e.message}")
                e.printStackTrace()
                _isConnected = false
                _events.emit(MatchmakingEvent.Error(
                    "Erreur de connexion: ${e.message}",
                    net.syveria.chris.zenvinex.network.models.NetworkErrorKind.CONNECTION_FAILED
                ))
            }
        }
        if (isDebugBuild()) println("[MATCHMAKING_CLIENT] findMatch() completed")
    }

    /**
     * A new time-based playerId is made on each send. A missing token is sent as an empty string.
     */
    private suspend fun sendFindMatch() {
        // gameType is sent lowercased, but gameTypes keeps the uppercase form. For
        // ["ZENVINEX", "YAMS"], gameType is "zenvinex".
        val payload = MatchmakingPayload(
            playerId = getPlayerId(),
            token = tokenProvider.getToken() ?: "",
            gameType = gameTypes.firstOrNull()?.lowercase() ?: "zenvinex",
            gameTypes = gameTypes
        )
        // The payload is nested as a JSON string in the envelope's payload field.
        val message = WsMessage(
            type = "FIND_MATCH",
            payload = json.encodeToString(payload)
        )
        session?.send(json.encodeToString(message))
    }

    /**
     * Message types not listed are ignored. Any decode failure, of the envelope or of a nested
     * payload, becomes a PARSING_FAILED event and the read loop keeps going.
     */
    private suspend fun handleMessage(text: String) {
        try {
            val message = json.decodeFromString<WsMessage>(text)
            when (message.type) {
                "SEARCHING", "WAITING" -> {
                    _events.emit(MatchmakingEvent.Searching)
                }
                "MATCH_FOUND" -> {
                    val payload = json.decodeFromString<MatchFoundPayload>(message.payload)
                    // A missing server game type falls back to the first local type, so with
                    // ["YAMS", "ZENVINEX"] it becomes "YAMS", in uppercase.
                    val gameType = payload.gameType ?: gameTypes.first()
                    // An empty server list is replaced by the local gameTypes.
                    val availableTypes = payload.availableGameTypes.ifEmpty { gameTypes }
                    val isChooser = payload.isChooser

                    _events.emit(
                        MatchmakingEvent.MatchFound(
                            gameId = payload.gameId,
                            opponentName = payload.opponentName,
                            opponentElo = payload.opponentElo,
                            opponentPhotoUrl = payload.opponentPhotoUrl,
                            youStart = payload.youStart,
                            gameType = gameType,
                            availableGameTypes = availableTypes,
                            isChooser = isChooser
                        )
                    )
                }
                "GAME_TYPE_CHOSEN" -> {
                    // GAME_TYPE_CHOSEN reuses MatchFoundPayload. Its fallback is the fixed
                    // "ZENVINEX", not the local list.
                    val payload = json.decodeFromString<MatchFoundPayload>(message.payload)
                    _events.emit(MatchmakingEvent.GameTypeChosen(
                        gameId = payload.gameId,
                        opponentName = payload.opponentName,
                        opponentElo = payload.opponentElo,
                        opponentPhotoUrl = payload.opponentPhotoUrl,
                        youStart = payload.youStart,
                        gameType = payload.gameType ?: "ZENVINEX"
                    ))
                }
                "MATCH_CONFIRMED" -> {
                    // The payload string is passed on undecoded.
                    _events.emit(MatchmakingEvent.MatchConfirmed(message.payload))
                }
                "REJOIN_PROPOSAL" -> {
                    val payload = json.decodeFromString<RejoinProposalPayload>(message.payload)
                    _events.emit(MatchmakingEvent.RejoinProposal(
                        gameId = payload.gameId,
                        opponentName = payload.opponentName,
                        gameType = payload.gameType,
                        recoverySecondsRemaining = payload.recoverySecondsRemaining
                    ))
                }
                "ERROR" -> {
                    _events.emit(MatchmakingEvent.Error(message.payload))
                }
            }
        } catch (e: Exception) {
            _events.emit(MatchmakingEvent.Error(
                "Erreur de parsing: ${e.message}",
                NetworkErrorKind.PARSING_FAILED
            ))
        }
    }

    /**
     * Does nothing, and raises no error, when no session is open.
     */
    suspend fun confirmMatch(gameId: String, accepted: Boolean, selectedGameType: String? = null) {
        if (session == null || !_isConnected) return
        val payload = ConfirmMatchPayload(gameId, accepted, selectedGameType)
        val message = WsMessage(
            type = "CONFIRM_MATCH",
            payload = json.encodeToString(payload)
        )
        session?.send(json.encodeToString(message))
    }

    suspend fun sendRejoinDecision(gameId: String, accepted: Boolean) {
        if (session == null || !_isConnected) return

        val payload = RejoinDecisionPayload(gameId, accepted)
        val message = WsMessage(
            type = "REJOIN_DECISION",
            payload = json.encodeToString(payload)
        )
        session?.send(json.encodeToString(message))

        // Declining a rejoin restarts the search on the same session with a fresh FIND_MATCH.
        if (!accepted) {
            sendFindMatch()
        }
    }

    suspend fun cancelSearch() {
        if (session != null && _isConnected) {
            // CANCEL_SEARCH is sent before the close frame, while the session can still send.
            // Closing then ends the read loop.
            val message = WsMessage(type = "CANCEL_SEARCH", payload = "")
            session?.send(json.encodeToString(message))
            session?.close(CloseReason(CloseReason.Codes.NORMAL, "Recherche annulée"))
        }
        // Cleared even without a session, so later sends return early before the job is cancelled.
        _isConnected = false
        searchJob?.cancel()
    }

    /**
     * Not suspending, so no CANCEL_SEARCH or close frame is sent. Cancelling the job aborts the
     * wss block, and session is cleared at once instead of waiting for that block to end.
     */
    fun disconnect() {
        _isConnected = false
        searchJob?.cancel()
        session = null
    }

    /**
     * The id is "guest_" followed by the current epoch milliseconds.
     */
    private fun getPlayerId(): String = "guest_${Clock.System.now().toEpochMilliseconds()}"

    private fun extractHost(url: String): String {
        return url.removePrefix("wss://").removePrefix("ws://")
            .substringBefore("/").substringBefore(":")
    }

    private fun extractPort(url: String): Int {
        val afterProtocol = url.removePrefix("wss://").removePrefix("ws://")
        val hostPart = afterProtocol.substringBefore("/")
        return if (hostPart.contains(":")) {
            hostPart.substringAfter(":").toIntOrNull() ?: 443
        } else {
            if (url.startsWith("wss")) 443 else 80
        }
    }

    /**
     * Closes the HttpClient after cancelling the search, so this instance cannot connect again.
     */
    fun close() {
        disconnect()
        client.close()
    }
}
