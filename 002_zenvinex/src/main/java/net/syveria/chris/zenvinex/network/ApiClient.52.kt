/*
 * Fetches the game cache list over HTTP and turns every outcome into an ApiResult: the decoded
 * list, a parsing error, whatever handleError returns for a non-2xx status, or a connection error.
 * Cancellation is rethrown at both try levels, so it is never reported as an error.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.GameCacheSummaryResponse
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

class ApiClient(
    private val client: HttpClient
) {

    companion object

    suspend fun getGameCacheList(): ApiResult<List<GameCacheSummaryResponse>> {
        return try {
            // Construction de la requête avec l'en-tête d'authentification
            val response = client.get {
                url("/api/v1/game-cache")
                addAuthHeader(this)
            }

            if (response.status.isSuccess()) {
                try {
                    // The declared type tells body() what to decode, so a mismatched payload fails
                    // here and is reported as PARSING_FAILED rather than CONNECTION_FAILED.
                    val data: List<GameCacheSummaryResponse> = response.body()
                    ApiResult.Success(data)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            // Exceptions from sending the request or from handleError land in the catch below.
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }
}
