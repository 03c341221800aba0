/*
 * Provides one shared Ktor HTTP client and a call that fetches the signed-in player's profile,
 * returning failures as ApiResult errors instead of throwing them. The client is built once with
 * JSON content negotiation, logging, a request timeout and a default base URL, so each call
 * supplies only a relative path and its auth header. Failures are sorted into parsing and
 * connection kinds, and non-2xx responses go to handleError, while coroutine cancellation is
 * rethrown.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import net.syveria.chris.zenvinex.BuildConfig
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import net.syveria.chris.zenvinex.network.models.Player

object ApiClient {

    // ============ CLIENT CONFIGURATION ============

    private val client = HttpClient {
        // Lets body<Player>() decode JSON responses using the shared JsonConfig settings.
        install(ContentNegotiation) {
            json(JsonConfig)
        }

        install(Logging) {
            level = LogLevel.INFO
        }

        install(HttpTimeout) {
            requestTimeoutMillis = TIMEOUT
        }

        // Every request inherits this base URL and JSON content type, which is why getProfile
        // passes only a path.
        install(DefaultRequest) {
            url(BuildConfig.YAMS_API_URL)
            contentType(ContentType.Application.Json)
        }
    }

    // ============ API CALLS ============

    /**
     * Récupérer le profil du joueur connecté.
     *
     * @return [ApiResult.Success] avec le [Player] ou [ApiResult.Error] avec le type d'erreur
     */
    suspend fun getProfile(): ApiResult<Player> {
        return try {
            val response = client.get {
                url("/api/v1/players/me")
                addAuthHeader()
            }

            if (response.status.isSuccess()) {
                // Decoding has its own try, so a 2xx response with an unreadable body is reported
                // as PARSING_FAILED rather than CONNECTION_FAILED.
                try {
                    val player = response.body<Player>()
                    ApiResult.Success(player)
                } catch (e: kotlinx.coroutines.CancellationException) {
                    throw e // Propager l'annulation de coroutine
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e // Propager l'annulation de coroutine
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

}
