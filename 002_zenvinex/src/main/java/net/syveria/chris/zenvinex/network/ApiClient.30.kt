/*
 * Fetches the player's active duel over HTTP and turns every outcome into an ApiResult instead of
 * throwing: a 204 gives success with null, other 2xx bodies are decoded into a Game, other
 * statuses go to handleError, and exceptions become parsing or connection errors.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.Game
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

class ApiClient(private val client: HttpClient) {
    // ============ ACTIVE DUEL ============
    /**
     * Récupère le duel actif du joueur.
     *
     * Endpoint: GET /api/v1/games/active-duel
     * Auth: Requis
     *
     * @return ApiResult<Game?> - null si aucun duel actif (204), sinon le duel actif
     */
    suspend fun getActiveDuel(): ApiResult<Game?> {
        return try {
            val response = client.get("/api/v1/games/active-duel") {
                addAuthHeader()
            }
            when {
                // Checked before isSuccess because 204 is itself a 2xx status but has no body to
                // decode.
                response.status == HttpStatusCode.NoContent -> ApiResult.Success(null)
                response.status.isSuccess() -> {
                    try {
                        ApiResult.Success(response.body<Game>())
                    } catch (e: CancellationException) {
                        // Rethrown so a cancelled coroutine is not reported as a parsing failure
                        // by the catch below.
                        throw e
                    } catch (e: Exception) {
                        ApiResult.Error("Erreur de parsing: ${e.message}", errorKind = NetworkErrorKind.PARSING_FAILED)
                    }
                }
                else -> handleError(response)
            }
        } catch (e: CancellationException) {
            // Without this rethrow, the generic catch below would turn cancellation into a
            // connection error.
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", errorKind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    companion object
}
