/*
 * Posts a bot-duel result to the server through the injected HttpClient and returns an ApiResult
 * instead of throwing. A 2xx reply is decoded as DuelStatsResponse, other statuses go to
 * handleError, and exceptions other than cancellation become tagged Error values.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.BotDuelResultRequest
import net.syveria.chris.zenvinex.network.models.DuelStatsResponse
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

class ApiClient(private val client: HttpClient) {

    /**
     * Soumet le résultat d'une partie contre un adversaire bot au serveur.
     *
     * Retourne les stats de duel mises à jour.
     *
     * @param request Données de la partie
     */
    suspend fun submitBotDuelResult(
        request: BotDuelResultRequest
    ): ApiResult<DuelStatsResponse> {
        return try {
            val response = client.post("/api/v1/duels/bot-result") {
                addAuthHeader()
                setBody(request)
            }

            if (response.status.isSuccess()) {
                // Decoding has its own try so that a malformed 2xx body is reported as
                // PARSING_FAILED rather than reaching the outer CONNECTION_FAILED branch.
                try {
                    ApiResult.Success(
                        response.body<DuelStatsResponse>()
                    )
                } catch (e: CancellationException) {
                    // Cancellation is rethrown ahead of the generic catch so coroutine
                    // cancellation keeps propagating instead of becoming an Error.
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error(
                        "Erreur de parsing: ${e.message}",
                        kind = NetworkErrorKind.PARSING_FAILED
                    )
                }
            } else {
                handleError(response)
            }

        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other exception, including one thrown from handleError, is reported as
            // CONNECTION_FAILED.
            ApiResult.Error(
                "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

}
