package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import net.syveria.chris.zenvinex.network.models.ScoreReplayResponse

/**
 * Score replay lookup: requests the replay endpoint, turns a non-success status into an
 * error result, and parses the body, reporting connection and parsing failures as error results.
 */
class ApiClient(
    private val client: HttpClient
) {

    /**
     * Retourne le replay d’un score.
     */
    suspend fun getScoreReplay(scoreId: String): ApiResult<ScoreReplayResponse> {
        // scoreId is inserted without encoding, so it must not contain '/', '?' or '#'.
        val path = "/api/v1/leaderboard/replay/%s".replace("%s", scoreId)
        return try {
            val response = client.get(path)
            // A non-success status returns here, so an error body is never parsed as a replay.
            if (!response.status.isSuccess()) return handleError(response)
            // This inner try makes body failures report PARSING_FAILED instead of reaching the
            // outer connection handler. Cancellation is rethrown at both levels so it is never
            // turned into an error result.
            try {
                val data: ScoreReplayResponse = response.body()
                ApiResult.Success(data)
            } catch (e: kotlin.coroutines.cancellation.CancellationException) { throw e }
            catch (e: Exception) { ApiResult.Error("Erreur de parsing: ${e.message}", errorKind = NetworkErrorKind.PARSING_FAILED) }
        } catch (e: kotlin.coroutines.cancellation.CancellationException) { throw e }
        catch (e: Exception) { ApiResult.Error("Erreur de connexion: ${e.message}", errorKind = NetworkErrorKind.CONNECTION_FAILED) }
    }

}
