/*
 * Fetches the current player's stats through Ktor and returns an ApiResult. A non-success status
 * is passed to handleError, a body that fails to deserialize becomes a PARSING_FAILED error, and
 * other request exceptions become CONNECTION_FAILED.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import net.syveria.chris.zenvinex.network.models.PlayerStats

class ApiClient(
    private val client: HttpClient
) {

    suspend fun getStats(): ApiResult<PlayerStats> {
        val endpoint = "/api/v1/players/me/stats"
        return try {
            val response = client.get(endpoint) {
                addAuthHeader()
            }
            if (!response.status.isSuccess()) {
                handleError<PlayerStats>(response)
            } else {
                // This inner try keeps a deserialization failure reported as PARSING_FAILED
                // instead of letting it reach the outer CONNECTION_FAILED handler.
                try {
                    val stats = response.body<PlayerStats>()
                    ApiResult.Success(stats)
                } catch (e: CancellationException) {
                    // Coroutine cancellation must propagate
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error(
                        "Erreur de parsing: " + e.message,
                        kind = NetworkErrorKind.PARSING_FAILED
                    )
                }
            }
        } catch (e: CancellationException) {
            // Without this rethrow, the generic Exception catch below would turn a cancelled
            // request into a CONNECTION_FAILED result.
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                "Erreur de connexion: " + e.message,
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }
}
