/*
 * Sends authenticated invitation requests through a Ktor HttpClient and turns each outcome into an
 * ApiResult: success on a 2xx status, handleError's result otherwise, or a connection error when
 * the call throws.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

class ApiClient(private val client: HttpClient) {

    suspend fun cancelInvitation(invitationId: String): ApiResult<Unit> {
        // The id is inserted as is, so "abc" gives /api/v1/games/invitations/abc.
        return delete("/api/v1/games/invitations/%s".replace("%s", invitationId), auth = true)
    }

    suspend fun declineInvitation(invitationId: String): ApiResult<Unit> {
        return try {
            val response = client.post("/api/v1/games/invitations/%s/decline".replace("%s", invitationId)) {
                addAuthHeader(this)
                setBody(EmptyRequest)
            }
            if (response.status.isSuccess()) {
                ApiResult.Success(Unit)
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", null, NetworkErrorKind.CONNECTION_FAILED)
        }
    }
}
