/*
 * Posts a game-state save through the given HttpClient and reports the outcome as an ApiResult
 * rather than throwing. A success status yields Success(Unit), any other status goes to
 * handleError, and other exceptions become a CONNECTION_FAILED error.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import net.syveria.chris.zenvinex.network.models.SaveGameStateRequest
import java.util.concurrent.CancellationException

class ApiClient(private val client: HttpClient) {

    /**
     * Sauvegarde l'état de la partie.
     */
    suspend fun saveGameState(request: SaveGameStateRequest): ApiResult<Unit> {
        return try {
            val response = client.post("/api/game-state/save") {
                addAuthHeader(this)
                setBody(request)
            }
            if (response.status.isSuccess()) {
                ApiResult.Success(Unit)
            } else {
                handleError<Unit>(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any remaining exception thrown while sending ends here, and its message is appended
            // to the text.
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

}
