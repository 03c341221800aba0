/*
 * Fetches the friend list through an injected Ktor HttpClient and turns each outcome other than
 * coroutine cancellation into an ApiResult instead of throwing. Non-success statuses go to
 * handleError, body decoding failures become PARSING_FAILED errors, and other exceptions become
 * CONNECTION_FAILED errors.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.FriendEntry
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

class ApiClient(private val client: HttpClient) {

    companion object {
        private const val FRIENDS_ENDPOINT = "/api/v1/friends"
    }

    // ══════════════════════════════════════════════════════════════════
    //  Récupérer la liste des amis
    // ══════════════════════════════════════════════════════════════════
    suspend fun getFriendsList(): ApiResult<List<FriendEntry>> {
        return try {
            val response = client.get(FRIENDS_ENDPOINT) {
                addAuthHeader(this)
            }

            // Returning here keeps an error response body from being decoded as a friend list.
            if (!response.status.isSuccess()) {
                return handleError(response)
            }

            // This inner try keeps decoding failures apart from the transport failures caught by
            // the outer one.
            try {
                ApiResult.Success(response.body<List<FriendEntry>>())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ApiResult.Error(
                    "Erreur de parsing: ${e.message}",
                    errorKind = NetworkErrorKind.PARSING_FAILED
                )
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
