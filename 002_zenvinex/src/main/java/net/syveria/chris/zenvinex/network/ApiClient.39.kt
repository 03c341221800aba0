/*
 * Wraps an HttpClient so that game-invitation requests return an ApiResult instead of throwing.
 * getSentInvitations sends a GET, turns a successful body into a list, and maps a bad body, a
 * non-success status or a failed request to errors, while coroutine cancellation still propagates.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.GameInvitation
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

class ApiClient(private val client: HttpClient) {
    
    companion object

    // ==================== Games ====================

    suspend fun getSentInvitations(): ApiResult<List<GameInvitation>> {
        return try {
            val response = client.get("/api/v1/games/invitations/sent") {
                addAuthHeader(this)
            }
            
            when {
                response.status.isSuccess() -> {
                    try {
                        // The body is read inside its own try, so a malformed body is reported as
                        // PARSING_FAILED rather than reaching the outer CONNECTION_FAILED handler.
                        val invitations: List<GameInvitation> = response.body()
                        ApiResult.Success(invitations)
                    } catch (e: CancellationException) {
                        // Let coroutine cancellation propagate
                        throw e
                    } catch (e: Exception) {
                        ApiResult.Error(
                            message = "Erreur de parsing: ${e.message}",
                            networkErrorKind = NetworkErrorKind.PARSING_FAILED
                        )
                    }
                }
                else -> {
                    // Any non-success status, such as 404, is passed to handleError; an exception
                    // thrown there would fall to the outer catch as CONNECTION_FAILED.
                    handleError(response)
                }
            }
        } catch (e: CancellationException) {
            // Let coroutine cancellation propagate
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                networkErrorKind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

}
