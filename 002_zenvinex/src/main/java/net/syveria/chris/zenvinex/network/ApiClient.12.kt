/*
 * Wraps a Ktor HttpClient to GET a game mode's personal leaderboard and maps the outcome to an
 * ApiResult: decoded entries on a success status, handleError's result for other statuses, and a
 * connection error when the request throws.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import kotlin.coroutines.cancellation.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import net.syveria.chris.zenvinex.network.models.ScoreLeaderboardEntry

class ApiClient(private val client: HttpClient) {

    companion object

    // Fetches the caller's own scores for a game mode; cancellation is always rethrown.
    suspend fun getPersonalScoreLeaderboard(gameMode: String, limit: Int = 50): ApiResult<List<ScoreLeaderboardEntry>> {
        // The mode is lowercased into the path, so "Classic" yields
        // /api/v1/leaderboard/classic/personal.
        val endpoint = "/api/v1/leaderboard/%s/personal".replace("%s", gameMode.lowercase())

        val url = "$endpoint?limit=$limit"
        return try {
            val response = client.request(url) {
                addAuthHeader(this)

                method = HttpMethod.Get
            }

            if (response.status.isSuccess()) {
                // This inner try keeps decoding failures apart from the outer catch, so they
                // report PARSING_FAILED rather than CONNECTION_FAILED.
                try {
                    val entries = response.body<List<ScoreLeaderboardEntry>>()
                    ApiResult.Success(entries)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", errorKind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", errorKind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }
}
