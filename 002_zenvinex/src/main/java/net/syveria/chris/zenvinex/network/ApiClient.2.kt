/*
 * Sends login credentials through the injected HttpClient and turns the outcome into an ApiResult
 * instead of throwing. A successful status with a readable body gives Success, and an unreadable
 * body gives a PARSING_FAILED error. Any other status goes to handleError, and an exception from
 * the request itself gives CONNECTION_FAILED. Cancellation is rethrown at both levels so coroutine
 * cancellation still propagates.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.AuthResponse
import net.syveria.chris.zenvinex.network.models.LoginRequest
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

/**
 * Client HTTP centralisé du projet.
 */
class ApiClient(private val client: HttpClient) {

    // =========================================================================
    // Authentification
    // =========================================================================

    /**
     * Authentifie l'utilisateur avec ses credentials.
     * @return ApiResult avec l'AuthResponse en cas de succès
     */
    suspend fun login(email: String, password: String): ApiResult<AuthResponse> {
        return try {
            // The path has no host, so the target depends on how the injected client is
            // configured.
            val response = client.post("/api/v1/auth/login") {
                setBody(LoginRequest(email, password))
            }

            if (response.status.isSuccess()) {
                try {
                    val authResponse = response.body<AuthResponse>()
                    ApiResult.Success(authResponse)
                } catch (e: CancellationException) {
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
            ApiResult.Error(
                "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }
}
