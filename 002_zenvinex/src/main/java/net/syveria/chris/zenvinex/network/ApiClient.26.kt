/*
 * Wraps one Ktor HttpClient set up with header-masked logging, lenient JSON decoding, timeouts, an
 * HTTP cache and no redirect following, and turns game lookups into ApiResult values. getGame
 * sends a GET with the auth header added and hands non-success statuses to handleError. On success
 * it decodes a Game, mapping decode failures to PARSING_FAILED and other exceptions to
 * CONNECTION_FAILED, while rethrowing cancellation.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.cache.HttpCache
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.DEFAULT
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.get
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.Game
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

class ApiClient() {

    private val client = HttpClient {
        // Configuration du logging
        install(Logging) {
            logger = Logger.DEFAULT
            level = LogLevel.INFO
            // The Authorization value is masked in logs, so tokens are not printed.
            sanitizeHeader { header -> header == HttpHeaders.Authorization }
        }

        // Gestion automatique du JSON
        install(ContentNegotiation) {
            json(Json {
                // Extra fields in a response are skipped instead of failing the decode.
                ignoreUnknownKeys = true
                prettyPrint = false
                isLenient = true
            })
        }

        // Timeout
        install(HttpTimeout) {
            requestTimeoutMillis = Config.REQUEST_TIMEOUT
            connectTimeoutMillis = Config.CONNECT_TIMEOUT
            // The idle socket limit reuses the whole request limit.
            socketTimeoutMillis = Config.REQUEST_TIMEOUT
        }

        // Cache
        install(HttpCache)

        // Headers par défaut
        defaultRequest {
            headers.append(HttpHeaders.ContentType, "application/json")
        }

        // Pas de suivi automatique des redirections
        followRedirects = false
    }

    // ==================== GAMES ====================

    suspend fun getGame(gameId: String): ApiResult<Game> {
        return try {
            // gameId is placed into the path as given, with no encoding here.
            val response = client.get("/api/v1/games/$gameId") {
                addAuthHeader()
            }

            if (!response.status.isSuccess()) {
                // Returning here means the body is only decoded for 2xx responses.
                return handleError(response)
            }

            // This inner try keeps decode errors apart from transport errors, which the outer try
            // reports as CONNECTION_FAILED.
            try {
                val game = response.body<Game>()
                ApiResult.Success(game)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
            }

        } catch (e: CancellationException) {
            // Rethrowing keeps a cancelled coroutine from being reported as a connection error.
            throw e  // Propager l'annulation
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

}
