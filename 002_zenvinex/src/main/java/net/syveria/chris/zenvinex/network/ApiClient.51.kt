/*
 * Sends the game-cache save request to the backend with PUT and maps the outcome to an ApiResult:
 * a 2xx status gives Success, other statuses go to handleError, and thrown exceptions become a
 * CONNECTION_FAILED error.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import net.syveria.chris.zenvinex.network.models.SaveGameCacheRequest

/**
 * Client HTTP pour la communication avec le backend.
 */
class ApiClient(
    private val client: HttpClient
) {
    /**
     * Sauvegarde le cache de partie sur le serveur.
     */
    suspend fun saveGameCache(request: SaveGameCacheRequest): ApiResult<Unit> {
        return try {
            val response = client.put("/api/v1/game-cache") {
                addAuthHeader()
                setBody(request)
            }

            // For example, a 204 status returns Success(Unit), while a 401 status goes to
            // handleError.
            if (response.status.isSuccess()) {
                ApiResult.Success(Unit)
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so coroutine cancellation still propagates, since the broad
            // catch below would otherwise turn it into a connection error.
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                errorKind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }
}
