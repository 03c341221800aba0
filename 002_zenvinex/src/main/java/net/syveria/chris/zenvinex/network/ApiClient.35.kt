/*
 * Fetches or deletes one session's game state, building each path from the session id and always
 * passing auth = true.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.GameStateResponse

class ApiClient(private val client: HttpClient) {

    // ===== State =====
    suspend fun getGameState(sessionId: String): ApiResult<GameStateResponse> {
        // For session id abc, the path becomes /api/game-state/abc.
        return get("/api/game-state/%s".replace("%s", sessionId), auth = true)
    }

    suspend fun deleteGameState(sessionId: String): ApiResult<Unit> {
        return delete("/api/game-state/%s".replace("%s", sessionId), auth = true)
    }

}
