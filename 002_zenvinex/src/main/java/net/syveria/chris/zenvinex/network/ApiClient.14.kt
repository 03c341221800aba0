/*
 * Sends leaderboard score submissions with a Ktor client and turns each outcome into an ApiResult.
 * Each ApiClient builds one HttpClient that adds JSON negotiation, one shared timeout, the base
 * URL and JSON headers, so submitScore sets only the path, auth and body. A success status is
 * decoded into SubmitScoreResponse, other statuses go to handleError, and decode failures and
 * thrown errors become separate error kinds.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.accept
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import net.syveria.chris.zenvinex.network.models.SubmitScoreRequest
import net.syveria.chris.zenvinex.network.models.SubmitScoreResponse

class ApiClient(
    private val jwtToken: String? = null,
    baseUrl: String = BetaConfig.BASE_URL
) {

    private val client = HttpClient {
        install(ContentNegotiation) {
            // ignoreUnknownKeys lets the server add response fields without breaking decoding, and
            // isLenient also accepts loosely formatted JSON such as unquoted strings.
            json(Json {
                ignoreUnknownKeys = true
                isLenient = true
            })
        }

        install(HttpTimeout) {
            // One limit covers the whole request, the connect and each socket wait, so a stalled
            // submission fails and is reported by the outer catch as CONNECTION_FAILED.
            requestTimeoutMillis = BetaConfig.SUBMIT_TIMEOUT_MS
            connectTimeoutMillis = BetaConfig.SUBMIT_TIMEOUT_MS
            socketTimeoutMillis = BetaConfig.SUBMIT_TIMEOUT_MS
        }

        defaultRequest {
            // Relative paths such as the submit path resolve against this base URL.
            url(baseUrl)
            contentType(ContentType.Application.Json)
            accept(ContentType.Application.Json)
        }

    }

    /**
     * Posts a score to the leaderboard endpoint and maps the HTTP outcome to an ApiResult.
     * Cancellation is always rethrown.
     */
    suspend fun submitScore(request: SubmitScoreRequest): ApiResult<SubmitScoreResponse> {
        return try {
            val response = client.post("/api/v1/leaderboard/submit") {
                addAuthHeader(this)
                setBody(request)
            }

            if (response.status.isSuccess()) {
                try {
                    ApiResult.Success(response.body<SubmitScoreResponse>())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error(
                        message = "Erreur de parsing: ${e.message}",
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
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

}
