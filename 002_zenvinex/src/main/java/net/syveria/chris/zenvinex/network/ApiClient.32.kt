/*
 * Fetches matchmaking stats with the injected Ktor client and returns an ApiResult instead of
 * throwing. A success status is decoded into MatchmakingStats, a decode failure becomes
 * PARSING_FAILED, a request failure becomes CONNECTION_FAILED, and other statuses go to
 * handleError. Coroutine cancellation is rethrown at both levels so callers still see it.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.MatchmakingStats
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

class ApiClient(private val client: HttpClient) {

    suspend fun getMatchmakingStats(): ApiResult<MatchmakingStats> {
        return try {
            val response: HttpResponse = client.prepareGet("/api/v1/games/matchmaking/stats").execute()

            if (response.status.isSuccess()) {
                // The inner try keeps decode errors apart from transport errors; without it, a
                // malformed body would reach the outer catch and be reported as CONNECTION_FAILED.
                try {
                    val stats = response.body<MatchmakingStats>()
                    ApiResult.Success(stats)
                } catch (e: CancellationException) {
                    // Propager l'annulation
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error(
                        message = "Erreur de parsing: ${e.message}",
                        errorKind = NetworkErrorKind.PARSING_FAILED
                    )
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            // Propager l'annulation
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                errorKind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

}
