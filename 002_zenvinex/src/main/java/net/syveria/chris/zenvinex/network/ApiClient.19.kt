/*
 * Wraps a Ktor HttpClient to post a friend request to /api/v1/friends/request, turning success
 * statuses into ApiResult.Success, other statuses into handleError's result, and thrown exceptions
 * into a connection-failure error.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import net.syveria.chris.zenvinex.network.models.SendFriendRequest

class ApiClient(
    @PublishedApi
    internal val client: HttpClient
) {

    // Friends
    suspend fun sendFriendRequest(toPlayerId: String): ApiResult<Unit> {
        return try {
            val response = client.post("/api/v1/friends/request") {
                addAuthHeader(this)
                setBody(SendFriendRequest(toPlayerId))
            }
            if (response.status.isSuccess()) {
                ApiResult.Success(Unit)
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still propagates instead of being reported as a
            // connection failure.
            throw e
        } catch (e: Exception) {
            // Any other exception from the request becomes an Error tagged CONNECTION_FAILED,
            // carrying the exception message.
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }
}
