/*
 * Fetches received game invitations through the injected Ktor client and converts each outcome
 * into an ApiResult rather than throwing; non-success statuses go to handleError, and cancellation
 * is always rethrown.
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

    /**
     * Fetches the game invitations received by the authenticated user.
     * Body decoding failures are reported as parsing errors, any other failure as a connection error.
     */
    suspend fun getReceivedInvitations(): ApiResult<List<GameInvitation>> {
        return try {
            val response = client.get("/api/v1/games/invitations/received") {
                addAuthHeader()
            }

            if (response.status.isSuccess()) {
                // Without this inner try, a body that fails to decode would reach the outer catch
                // and be reported as a connection error.
                try {
                    ApiResult.Success(response.body<List<GameInvitation>>())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e // Important pour la coroutine cancellation
        } catch (e: Exception) {
            return ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

}
