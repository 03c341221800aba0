/*
 * Requests a game invite link through an injected Ktor HttpClient and turns the outcome into an
 * ApiResult. A success status leads to body deserialization, other statuses go to handleError, and
 * thrown exceptions become typed errors.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.InviteLinkRequest
import net.syveria.chris.zenvinex.network.models.InviteLinkResponse
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

class ApiClient(private val client: HttpClient) {


    // Sends the invite-link request and maps the body or any failure to an ApiResult;
    // cancellation is always passed on.
    suspend fun createInviteLink(gameType: String): ApiResult<InviteLinkResponse> {
        return try {
            // The path is relative, so the injected client must supply the host.
            val response: HttpResponse = client.post("/api/v1/games/invite-link") {
                addAuthHeader(this)
                setBody(InviteLinkRequest(gameType))
            }
            if (response.status.isSuccess()) {
                // The inner try keeps body deserialization failures as PARSING_FAILED instead of
                // letting the outer catch report them as CONNECTION_FAILED.
                try {
                    ApiResult.Success(response.body<InviteLinkResponse>())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error(
                        message = "Erreur de parsing: ${e.message}",
                        errorKind = NetworkErrorKind.PARSING_FAILED
                    )
                }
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
