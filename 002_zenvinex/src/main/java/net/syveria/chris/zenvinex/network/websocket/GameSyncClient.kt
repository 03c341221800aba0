package net.syveria.chris.zenvinex.network.websocket

import io.ktor.client.plugins.websocket.wss
import io.ktor.client.plugins.websocket.ws
import io.ktor.client.request.header
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import net.syveria.chris.zenvinex.platform
import net.syveria.chris.zenvinex.util.Log

/**
 * Opens the game sync WebSocket (secure or plain) and runs the session.
 * A failure before the session is established triggers a reconnect attempt,
 * or a connection error event when reconnecting is disabled.
 */
internal suspend fun GameSyncClient.connect(
    isSecure: Boolean,
    host: String,
    port: Int,
    path: String,
    scope: CoroutineScope
) {
    var sessionEstablished = false
    try {
        Log.d("GameSyncClient") { "[GAME_SYNC] Starting WebSocket connection (secure=$isSecure)..." }
        if (isSecure) {
            client.wss(host = host, port = port, path = path, request = {
                tokenProvider.getToken()?.let { header("Authorization", "Bearer $it") }
                header("X-Platform", platform.name)
            }) {
                // Set only once the handshake has succeeded and this block runs, so an exception
                // thrown later from the session skips the reconnect and error event below.
                sessionEstablished = true
                runWebSocketSession(this, scope)
            }
        } else {
            client.ws(host = host, port = port, path = path, request = {
                tokenProvider.getToken()?.let { header("Authorization", "Bearer $it") }
                header("X-Platform", platform.name)
            }) {
                sessionEstablished = true
                runWebSocketSession(this, scope)
            }
        }
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of being reported as a connection
        // failure or starting a reconnect.
        throw e
    } catch (e: Exception) {
        Log.d("GameSyncClient") { "[GAME_SYNC] WebSocket connection FAILED: ${e.message}" }
        e.printStackTrace()
        _isConnected = false
        // Only failures before the session opened reconnect or emit an error; later ones just
        // clear the connected flag.
        if (!sessionEstablished) {
            if (shouldReconnect) {
                Log.d("GameSyncClient") { "[GAME_SYNC] Will attempt to reconnect..." }
                attemptReconnect(scope)
            } else {
                _events.emit(
                    GameEvent.ConnectionError(
                        "Connexion perdue: ${e.message}",
                        kind = NetworkErrorKind.CONNECTION_LOST
                    )
                )
            }
        }
    }
}
