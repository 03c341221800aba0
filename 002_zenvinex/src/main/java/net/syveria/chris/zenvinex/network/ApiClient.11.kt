/*
 * Fetches a game mode's score leaderboard with Ktor and wraps the outcome in an ApiResult. A 2xx
 * response yields the decoded list, and other statuses go to handleError. Decoding and connection
 * failures get separate NetworkErrorKind values, while coroutine cancellation is rethrown.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import net.syveria.chris.zenvinex.network.models.ScoreLeaderboardEntry

// Leaderboard request: builds the endpoint, performs the call and parses the scores or reports an error.
class ApiClient(private val client: HttpClient) {

    companion object

    suspend fun getScoreLeaderboard(gameMode: String): ApiResult<List<ScoreLeaderboardEntry>> {
        // Remplace %s dans ton string endpoint par le vrai gameMode
        val finalEndpoint = "/api/v1/leaderboard/%s".replace("%s", gameMode.lowercase())

        return try {
            val response: HttpResponse = client.get(finalEndpoint)

            if (response.status.isSuccess()) {
                try {
                    // A decoding failure is caught by the inner handler, so it reports
                    // PARSING_FAILED instead of CONNECTION_FAILED.
                    val leaderboard: List<ScoreLeaderboardEntry> = response.body()
                    ApiResult.Success(leaderboard)
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so it is not reported as a parsing error.
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            // This keeps the broad catch below from turning cancellation into CONNECTION_FAILED.
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }
}
