/*
 * Sends friend-request decline and friend-removal calls through the injected Ktor HttpClient and
 * turns each outcome into an ApiResult rather than throwing.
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
    suspend fun declineFriendRequest(requestId: String): ApiResult<Unit> {
        return try {
            // The request id replaces the %s placeholder as is, so "abc" gives
            // "/api/v1/friends/decline/abc".
            val response = client.post(
                "/api/v1/friends/decline/%s".replace("%s", requestId)
            ) {
                addAuthHeader()
                setBody(EmptyRequest)
            }
            if (response.status.isSuccess()) ApiResult.Success(Unit) else handleError<Unit>(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", networkErrorKind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    suspend fun removeFriend(friendId: String): ApiResult<Unit> {
        // The request and its result mapping are left to delete, with auth turned on.
        return delete("/api/v1/friends/$friendId", auth = true)
    }

}
