/*
 * Sends a forfeit request for one game through the injected HttpClient and turns the response, or
 * any thrown exception, into an ApiResult.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

class ApiClient(private val client: HttpClient) {

    /**
     * Forfeits a game in progress.
     * POST /api/v1/games/{id}/forfeit
     *
     * @param gameId ID of the game to forfeit.
     * @return ApiResult.Success(Unit), or ApiResult.Error on failure.
     */
    suspend fun forfeitGame(gameId: String): ApiResult<Unit> {
        return try {
            // The game ID is put into the path by plain text replacement of the placeholder.
            val response = client.post("/api/v1/games/%s/forfeit".replace("%s", gameId)) {
                addAuthHeader()
                setBody(EmptyRequest)
            }
            // Any 2xx status counts as success without reading the body.
            if (response.status.isSuccess()) ApiResult.Success(Unit) else handleError(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other exception from the request or status handling becomes CONNECTION_FAILED,
            // with its message appended.
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }
}
