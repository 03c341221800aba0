/*
 * Fetches duel statistics through the injected Ktor HttpClient and turns every completed call into
 * an ApiResult. A decoded body becomes Success, a non-2xx status goes to handleError, and thrown
 * exceptions become Error values tagged by where they arose. Cancellation is rethrown instead of
 * wrapped.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.DuelStatsResponse
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

class ApiClient(
    private val client: HttpClient
) {

    // ==================== DUELS ====================

    /**
     * Récupère les statistiques de duels
     */
    suspend fun getDuelStats(): ApiResult<DuelStatsResponse> {
        return try {
            val response = client.get("/api/v1/duels/stats") {
                addAuthHeader()
            }

            // isSuccess accepts only 200..299.
            if (response.status.isSuccess()) {
                // A reply that cannot be decoded is reported as a parsing error, not a connection error
                try {
                    val data: DuelStatsResponse = response.body()
                    ApiResult.Success(data)
                } catch (e: CancellationException) {
                    // Rethrown so coroutine cancellation propagates instead of being reported as a
                    // parsing failure.
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error(
                        message = "Erreur de parsing: ${e.message}",
                        kind = NetworkErrorKind.PARSING_FAILED
                    )
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Reached by exceptions from the request or from handleError, since decoding failures
            // are caught by the inner block.
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

}
