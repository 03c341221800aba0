/*
 * Builds one shared Ktor HttpClient with JSON, logging, timeouts and default headers, then uses it
 * to join a private game by its code. joinPrivateGame posts the code and sends non-2xx responses
 * to handleError. A successful body is decoded into Game, and decode failures and any other
 * exception become ApiResult.Error with different error kinds, while coroutine cancellation still
 * propagates.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.ANDROID
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json
import net.syveria.chris.zenvinex.BuildConfig
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.Game
import net.syveria.chris.zenvinex.network.models.JoinGameRequest
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

/**
 * Client Ktor pour communiquer avec l'API REST
 */
class ApiClient {

    private val client = HttpClient {
        // Configuration du JSON
        install(ContentNegotiation) {
            json(Json {
                prettyPrint = true
                isLenient = true
                // ignoreUnknownKeys lets the server add fields without breaking Game decoding, and
                // isLenient also accepts relaxed JSON such as unquoted strings.
                ignoreUnknownKeys = true
            })
        }

        // Configuration du logging
        install(Logging) {
            logger = Logger.ANDROID
            // LogLevel.ALL logs headers and bodies of every request and response.
            level = if (ApiConfig.ENABLE_LOGGING) LogLevel.ALL else LogLevel.NONE
        }

        // Timeouts
        install(HttpTimeout) {
            // A timeout throws, and the outer catch reports it as CONNECTION_FAILED.
            requestTimeoutMillis = ApiConfig.REQUEST_TIMEOUT_MS
            connectTimeoutMillis = ApiConfig.CONNECT_TIMEOUT_MS
            socketTimeoutMillis = ApiConfig.SOCKET_TIMEOUT_MS
        }

        // Headers par défaut
        defaultRequest {
            // When this build flag is set, the header makes ngrok return the API response instead
            // of its browser warning page.
            if (BuildConfig.USE_NGROK) {
                header("ngrok-skip-browser-warning", "true")
            }
            header("Accept", "application/json")
            header("Content-Type", "application/json")
        }
    }

    /**
     * Rejoint une partie privée à l'aide de son code
     */
    suspend fun joinPrivateGame(code: String): ApiResult<Game> {
        return try {
            val response: HttpResponse = client.post("/api/v1/games/join") {
                addAuthHeader()
                setBody(JoinGameRequest(code))
            }
            // isSuccess covers status 200..299, so a 404 goes to handleError instead of being
            // decoded.
            if (!response.status.isSuccess()) {
                handleError(response)
            } else {
                // The inner try keeps decode failures separate, since otherwise a malformed body
                // would be reported as CONNECTION_FAILED by the outer catch.
                try {
                    ApiResult.Success(response.body<Game>())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error(
                        message = "Erreur de parsing: ${e.message}",
                        errorKind = NetworkErrorKind.PARSING_FAILED
                    )
                }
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
