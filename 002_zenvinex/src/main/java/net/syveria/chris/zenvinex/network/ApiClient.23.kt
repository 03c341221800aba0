/*
 * Fetches the current player's settings over HTTP and maps the outcome to an ApiResult: the
 * decoded body on a success status, handleError's result on any other status, and typed Error
 * values for decoding or request exceptions, while coroutine cancellation is rethrown.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import net.syveria.chris.zenvinex.network.models.PlayerSettings

class ApiClient(private val client: HttpClient) {

    /**
     * Retourne les paramètres du jeu pour ce joueur.
     *
     * - 200 : Success(PlayerSettings)
     */
    suspend fun getSettings(): ApiResult<PlayerSettings> {
        return try {
            val response = client.get("/api/v1/players/me/settings") {
                addAuthHeader()
            }

            if (response.status.isSuccess()) {
                // This inner try keeps body decoding failures tagged PARSING_FAILED; without it,
                // the outer catch would report them as CONNECTION_FAILED.
                try {
                    val raw = response.body<PlayerSettings>()
                    ApiResult.Success(raw)
                } catch (e: CancellationException) {
                    // Rethrown so a cancelled coroutine stops instead of being turned into an
                    // Error result.
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}",
                        errorKind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            // This catch must come before the generic Exception catch, which would otherwise
            // swallow cancellation.
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}",
                errorKind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }
}
