/*
 * Sends a PUT to the player profile endpoint with the new username and turns the outcome into an
 * ApiResult, so ordinary exceptions never escape the call. A success status leads to decoding a
 * Player, a non-success status goes to handleError, and decoding failures and transport failures
 * map to distinct error kinds.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import net.syveria.chris.zenvinex.network.models.Player
import net.syveria.chris.zenvinex.network.models.UpdateProfileRequest

class ApiClient(private val client: HttpClient) {

    /**
     * Mettre à jour le profil du joueur (username)
     * @param username Nouveau pseudo
     * @return Profil joueur mis à jour
     */
    suspend fun updateProfile(username: String): ApiResult<Player> {
        return try {
            val response = client.put("/api/v1/players/me") {
                addAuthHeader()
                setBody(UpdateProfileRequest(username = username))
            }

            if (response.status.isSuccess()) {
                // Decoding sits in its own try so a malformed success body is reported as
                // PARSING_FAILED rather than being caught by the outer handler as
                // CONNECTION_FAILED.
                try {
                    val player = response.body<Player>()
                    ApiResult.Success(player)
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    ApiResult.Error(
                        message = "Erreur de parsing: ${e.message}",
                        kind = NetworkErrorKind.PARSING_FAILED
                    )
                }
            } else {
                handleError(response)
            }
        } catch (e: Exception) {
            // Cancellation is rethrown here and in the inner catch so coroutine cancellation still
            // propagates instead of becoming an error result.
            if (e is CancellationException) throw e
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

}
