/*
 * Fetches a game history list with the injected Ktor client and wraps the outcome in an ApiResult:
 * parsed games on success, a parsing error, whatever handleError returns for a non-2xx status, or
 * a connection error, while rethrowing coroutine cancellation.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.Game
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

class ApiClient(
    private val client: HttpClient
) {
    companion object

    /**
     * limit goes into the query string as is, so getGameHistory(5) requests
     * "/api/v1/games/history?limit=5".
     */
    suspend fun getGameHistory(limit: Int = 20): ApiResult<List<Game>> {
        return try {
            val response = client.get("/api/v1/games/history?limit=$limit") {
                addAuthHeader(this)
            }
            
            if (response.status.isSuccess()) {
                // The inner try keeps body-decoding failures, tagged PARSING_FAILED, apart from
                // request failures, which reach the outer catch as CONNECTION_FAILED.
                try {
                    val games = response.body<List<Game>>()
                    ApiResult.Success(games)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

}
