/*
 * Sends a game challenge through a Ktor HttpClient and turns every outcome into an ApiResult
 * instead of throwing. challengeFriend posts a JSON ChallengeRequest against the configured base
 * URL, decodes a 2xx body into ChallengeResponse, hands other statuses to handleError, and maps
 * thrown exceptions to error kinds; only cancellation escapes.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.ChallengeRequest
import net.syveria.chris.zenvinex.network.models.ChallengeResponse
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

class ApiClient(
    private val config: ApiConfig = ApiConfig.current,
    private val tokenProvider: () -> String? = { null }
) {

    // Each ApiClient builds its own client; the JSON plugin encodes the request body and decodes
    // responses, and DefaultRequest prefixes relative paths like the challenge endpoint with the
    // base URL.
    private val client = HttpClient {
        install(ContentNegotiation) {
            json()
        }
        install(DefaultRequest) {
            url(config.BASE_URL)
        }
    }

    // ========== ENDPOINTS GAMES ==========

    /**
     * Défie un ami dans un jeu spécifique
     */
    suspend fun challengeFriend(friendId: String, gameType: String): ApiResult<ChallengeResponse> {
        return try {
            val endpoint = "/api/v1/games/challenge"
            val body = ChallengeRequest(friendId, gameType)

            val response = client.post(endpoint) {
                addAuthHeader(this)
                setBody(body)
            }

            if (response.status.isSuccess()) {
                // Decoding is caught here so a malformed 2xx body becomes PARSING_FAILED rather
                // than reaching the outer CONNECTION_FAILED branch.
                try {

                    val responseBody = response.body<ChallengeResponse>()
                    ApiResult.Success(responseBody)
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
            // Cancellation must reach the caller's coroutine
            throw e
        } catch (e: Exception) {

            // Any other thrown failure, such as a network error before a status arrives, becomes
            // CONNECTION_FAILED with its message appended.
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                errorKind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }
}
