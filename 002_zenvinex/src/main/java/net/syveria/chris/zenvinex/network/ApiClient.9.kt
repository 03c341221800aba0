/*
 * Fetches the current player's levels with a Ktor HttpClient and turns failures into ApiResult
 * errors rather than throwing. A non-success status goes to handleError, a body that fails to
 * decode becomes PARSING_FAILED, and any other exception becomes CONNECTION_FAILED; coroutine
 * cancellation is rethrown.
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
import net.syveria.chris.zenvinex.network.models.PlayerLevels

class ApiClient(
    private val client: HttpClient
) {

    // ============================================================
    // PLAYER ENDPOINTS
    // ============================================================

    /**
     * Get current player's levels.
     */
    suspend fun getPlayerLevels(): ApiResult<PlayerLevels> {
        return try {
            val response: HttpResponse = client.get("/api/v1/players/me/levels") {
                addAuthHeader(this)
            }
            // Any status outside 2xx skips decoding, and the result of handleError is returned as
            // is.
            if (!response.status.isSuccess()) {
                handleError<PlayerLevels>(response)
            } else {
                // Body decoding failures are reported separately from connection failures
                try {
                    val levels: PlayerLevels = response.body()
                    ApiResult.Success(levels)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error(
                        "Erreur de parsing: ${e.message}",
                        kind = NetworkErrorKind.PARSING_FAILED
                    )
                }
            }
        } catch (e: CancellationException) {
            // Same rule one level up: cancellation must not turn into CONNECTION_FAILED.
            throw e
        } catch (e: Exception) {
            // Reached by failures before a response exists, and also by exceptions thrown from
            // addAuthHeader or handleError.
            ApiResult.Error(
                "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }
}
