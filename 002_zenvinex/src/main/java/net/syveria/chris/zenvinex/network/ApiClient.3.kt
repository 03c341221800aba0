/*
 * Wraps a Ktor HttpClient to log in with a Google id token and turns each outcome into an
 * ApiResult instead of throwing; only coroutine cancellation is rethrown, so the calling coroutine
 * still stops.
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
import net.syveria.chris.zenvinex.network.models.AuthResponse
import net.syveria.chris.zenvinex.network.models.GoogleLoginRequest
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

class ApiClient(private val client: HttpClient) {

    // Posts the Google id token, then parses the auth body or maps the error response.
    suspend fun loginWithGoogle(idToken: String): ApiResult<AuthResponse> {
        return try {
            val response: HttpResponse = client.post("/api/v1/auth/google") {
                setBody(GoogleLoginRequest(idToken))
            }

            if (response.status.isSuccess()) {
                // Parsing has its own try so that a malformed body on a success status is reported
                // as PARSING_FAILED and does not fall through to the outer CONNECTION_FAILED
                // branch.
                try {
                    val authResponse = response.body<AuthResponse>()
                    ApiResult.Success(authResponse)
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
            // Any other exception from the request or from handleError becomes CONNECTION_FAILED,
            // with its message appended.
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                errorKind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

}
