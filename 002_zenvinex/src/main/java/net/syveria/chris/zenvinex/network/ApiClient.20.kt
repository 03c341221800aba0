/*
 * Sends a friend-request acceptance as an authenticated POST through the injected Ktor client and
 * converts non-2xx responses and caught exceptions into an ApiResult, letting coroutine
 * cancellation propagate.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

class ApiClient(
    private val client: HttpClient
) {
    /**
     * POST /api/v1/friends/accept/{requestId}
     */
    suspend fun acceptFriendRequest(requestId: String): ApiResult<Unit> {
        return try {
            val response = client.post("/api/v1/friends/accept/$requestId") {
                addAuthHeader()
                setBody(EmptyRequest)
            }
            // A 2xx status yields Success(Unit); any other status is handed to handleError for
            // conversion.
            if (response.status.isSuccess()) {
                ApiResult.Success(Unit)
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                errorKind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

}
