/*
 * Sends the player's Firebase push token to the game server and turns the outcome into an
 * ApiResult. It uses one shared Ktor HttpClient, and callers get results rather than exceptions,
 * except for cancellation.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.BuildConfig
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.FcmTokenRequest
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

class ApiClient {

    /**
     * The client encodes bodies as JSON and resolves relative request paths against the base URL
     * from the build config.
     */
    private val client = HttpClient {
        install(ContentNegotiation) {
            json()
        }
        install(DefaultRequest) {
            url(BuildConfig.YAMS_API_URL)
        }
    }

    /**
     * POST /api/v1/players/me/fcm-token
     * Enregistre le token FCM Firebase du joueur sur le serveur.
     */
    suspend fun registerFcmToken(fcmToken: String): ApiResult<Unit> =
        try {
            val response = client.post("/api/v1/players/me/fcm-token") {
                addAuthHeader()
                setBody(FcmTokenRequest(fcmToken))
            }
            // Ktor does not throw on non-2xx statuses by default, so handleError maps them here.
            if (response.status.isSuccess()) ApiResult.Success(Unit)
            else handleError(response)
        } catch (e: CancellationException) {
            // Rethrowing keeps coroutine cancellation working instead of turning it into an error
            // result.
            throw e
        } catch (e: Exception) {
            // Any other failure, such as a network or serialization exception, is reported as
            // CONNECTION_FAILED.
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                errorKind = NetworkErrorKind.CONNECTION_FAILED
            )
        }

}
