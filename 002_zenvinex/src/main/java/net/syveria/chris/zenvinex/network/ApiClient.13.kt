/*
 * Fetches the friends leaderboard for one game mode through the injected HttpClient and returns an
 * ApiResult instead of throwing. Non-success statuses go to handleError, bodies that fail to
 * deserialize become parsing errors, and other exceptions become connection errors. Coroutine
 * cancellation is always rethrown.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import net.syveria.chris.zenvinex.network.models.ScoreLeaderboardEntry
import java.util.Locale
import java.util.concurrent.CancellationException

class ApiClient(private val client: HttpClient) {

    companion object

    /** GET /api/v1/leaderboard/{gameMode}/friends */
    suspend fun getFriendsScoreLeaderboard(
        gameMode: String
    ): ApiResult<List<ScoreLeaderboardEntry>> {
        // The mode is lowercased with Locale.ROOT so the path does not depend on the device
        // language; "Ranked" gives "/api/v1/leaderboard/ranked/friends".
        val endpoint = "/api/v1/leaderboard/%s/friends".replace("%s", gameMode.lowercase(Locale.ROOT))
        return try {
            val response = client.get(endpoint) { addAuthHeader() }
            if (response.status.isSuccess()) {
                // A body that fails to deserialize is reported as a parsing error, not a connection error
                try {
                    ApiResult.Success(response.body<List<ScoreLeaderboardEntry>>())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error(
                        "Erreur de parsing: ${e.message}",
                        errorKind = NetworkErrorKind.PARSING_FAILED
                    )
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                "Erreur de connexion: ${e.message}",
                errorKind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

}
