/*
 * Wraps a Ktor HttpClient, set up once with JSON content negotiation and a base URL, to call the
 * game API. acceptInvitation posts to the invitation endpoint and turns each outcome into an
 * ApiResult: a decoded Game, a parsing error, handleError's result for non-success statuses, or a
 * connection error. Coroutine cancellation is always rethrown.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.Game
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

class ApiClient(
    private val baseUrl: String,
    private val tokenProvider: suspend () -> String?
) {
    /**
     * Unknown keys are ignored so extra server fields don't break decoding, and lenient mode
     * accepts loosely formatted JSON.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        prettyPrint = false
    }

    private val client = HttpClient {
        install(ContentNegotiation) {
            json(json)
        }
        // Relative request paths, such as the invitation endpoint below, are resolved against
        // baseUrl.
        defaultRequest {
            url(baseUrl)
        }
    }

    // ==================== Games ====================

    suspend fun acceptInvitation(invitationId: String): ApiResult<Game> {
        return try {
            val response = client.post("/api/v1/games/invitations/$invitationId/accept") {
                addAuthHeader()
                setBody(EmptyRequest)
            }
            if (response.status.isSuccess()) {
                // Decoding has its own try so a malformed success body is reported as
                // PARSING_FAILED rather than as a connection failure.
                try {
                    ApiResult.Success(response.body<Game>())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", errorType = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            // Coroutine cancellation must propagate instead of being reported as a connection error
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", errorType = NetworkErrorKind.CONNECTION_FAILED)
        }
    }
}
