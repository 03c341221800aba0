/*
 * Posts a duel notification listing the games played and turns the outcome into an ApiResult. The
 * request is sent as JSON through one shared Ktor client. The reply is sorted four ways: a 2xx
 * reply whose body decodes becomes Success, a 2xx reply that fails to decode becomes a
 * PARSING_FAILED error, any other status goes to handleError, and any other exception becomes a
 * CONNECTION_FAILED error.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.DuelNotificationRequest
import net.syveria.chris.zenvinex.network.models.DuelNotificationResponse
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

class ApiClient {
    /**
     * Built once for each ApiClient and reused by every call.
     */
    private val client = HttpClient {
        install(ContentNegotiation) {
            json(Json {
                prettyPrint = true
                isLenient = true
                // Server fields missing from DuelNotificationResponse are skipped instead of
                // failing decoding.
                ignoreUnknownKeys = true
                encodeDefaults = true
            })
        }
        
        // Non-2xx replies return normally instead of throwing, so they reach the status check
        // below rather than the connection-error branch.
        expectSuccess = false
    }
    
    /**
     * Envoie une notification de match (duel/partie) au serveur.
     *
     * @param gameTypes Liste des jeux joués lors du match
     * @return ApiResult contenant la réponse du serveur ou une erreur
     */
    suspend fun sendDuelNotification(gameTypes: List<String>): ApiResult<DuelNotificationResponse> {
        val endpoint = "/api/v1/games/duel-notification"
        
        try {
            val requestBody = DuelNotificationRequest(gameTypes)
            
            val response: HttpResponse = client.post {
                url(endpoint)
                addAuthHeader()
                setBody(requestBody)
            }
            
            if (response.status.isSuccess()) {
                // Essayer de désérialiser la réponse
                return try {
                    val data = response.body<DuelNotificationResponse>()
                    ApiResult.Success(data)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // En cas d'échec de désérialisation, retourner une erreur de parsing
                    ApiResult.Error(
                        message = "Erreur de parsing: ${e.message}",
                        kind = NetworkErrorKind.PARSING_FAILED
                    )
                }
            } else {
                return handleError(response)
            }
            
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any failure while building or sending the request ends up here, not only network
            // errors.
            return ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }
}
