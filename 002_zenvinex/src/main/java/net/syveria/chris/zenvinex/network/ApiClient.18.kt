/*
 * Fetches the pending friend requests over the injected Ktor HttpClient and turns every outcome
 * into an ApiResult instead of throwing. A 2xx body is decoded as a list of FriendEntry, other
 * statuses go to handleError, and only coroutine cancellation propagates to the caller.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import kotlinx.coroutines.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.FriendEntry
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

class ApiClient(private val client: HttpClient) {

    companion object

    // ═══════════════════════════════════════════════════
    // FRIEND REQUEST METHODS
    // ═══════════════════════════════════════════════════

    suspend fun getPendingFriendRequests(): ApiResult<List<FriendEntry>> {
        return try {
            // The request builder is passed to addAuthHeader before the request is sent.
            val response = client.get("/api/v1/friends/requests") {
                addAuthHeader(this)
            }
            if (response.status.isSuccess()) {
                try {
                    ApiResult.Success(response.body<List<FriendEntry>>())
                } catch (e: CancellationException) {
                    // Cancellation must reach the caller, not turn into an error result
                    throw e
                } catch (e: Exception) {
                    // A body that fails to decode on a 2xx response is reported as PARSING_FAILED,
                    // kept apart from transport failures.
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Exceptions thrown by the request itself or by handleError, other than cancellation,
            // end up here as CONNECTION_FAILED.
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

}
