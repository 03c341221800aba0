/*
 * Fetches commentary for a leaderboard score over HTTP and wraps the outcome in an ApiResult. Each
 * ApiClient builds one Ktor client with JSON decoding, one timeout shared by the request, connect
 * and socket phases, and optional console logging. getGameCommentary sends a GET and decodes the
 * body on a success status. Other statuses go to handleError, exceptions become Error results, and
 * cancellation is rethrown.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.BuildConfig
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.CommentaryResponse
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

class ApiClient(
    private val baseUrl: String = BuildConfig.DEFAULT_BASE_URL,
    private val timeoutMs: Long = BuildConfig.DEFAULT_TIMEOUT_MS,
    logRequests: Boolean = BuildConfig.ENABLE_HTTP_LOGS,
) {
    /**
     * The timeout and logging flag are read once here, so changing them needs a new ApiClient.
     */
    private val client = HttpClient {
        install(ContentNegotiation) {
            json(json)
        }
        install(HttpTimeout) {
            requestTimeoutMillis = timeoutMs
            connectTimeoutMillis = timeoutMs
            socketTimeoutMillis = timeoutMs
        }
        install(Logging) {
            level = if (logRequests) LogLevel.INFO else LogLevel.NONE
            logger = object : Logger {
                override fun log(message: String) {
                    println("HTTP API: $message")
                }
            }
        }
    }

    suspend fun getGameCommentary(scoreId: String): ApiResult<CommentaryResponse> {
        // For scoreId "42" the path becomes /api/v1/leaderboard/commentary/42.
        val endpoint = "/api/v1/leaderboard/commentary/%s".replace("%s", scoreId)

        return try {
            val response = client.get {
                // Trailing slashes are trimmed from baseUrl, so a base ending in '/' still joins
                // the path with exactly one slash.
                url(baseUrl.trimEnd('/') + endpoint)
                method = HttpMethod.Get
            }

            if (response.status.isSuccess()) {
                try {
                    val commentary: CommentaryResponse = response.body()
                    ApiResult.Success(commentary)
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
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                errorKind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }
}
