/*
 * Wraps a Ktor HttpClient set up for JSON decoding, console logging and timeouts, and turns a
 * player search into an ApiResult. searchPlayers builds the URL and sends a GET, passing
 * non-success statuses to handleError. It maps decoding failures and other exceptions to separate
 * error kinds and lets coroutine cancellation propagate.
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
import io.ktor.http.encodeURLParameter
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import net.syveria.chris.zenvinex.network.models.PlayerSearchResult

class ApiClient {

    companion object

    private val client = HttpClient {
        install(ContentNegotiation) {
            json(Json {
                // Unknown response keys are skipped, so extra server fields don't break decoding.
                ignoreUnknownKeys = true
                isLenient = true
                encodeDefaults = true
            })
        }

        install(Logging) {
            logger = object : Logger {
                override fun log(message: String) {
                    println("HTTP: $message")
                }
            }
            // BODY level prints headers and bodies of requests and responses, each prefixed "HTTP:
            // ".
            level = LogLevel.BODY
        }

        install(HttpTimeout) {
            // A timeout throws inside searchPlayers and is reported as CONNECTION_FAILED.
            requestTimeoutMillis = 15_000
            connectTimeoutMillis = 10_000
            socketTimeoutMillis = 15_000
        }
    }

    /**
     * Search for players by query string
     * Returns list of matching players
     */
    suspend fun searchPlayers(query: String): ApiResult<List<PlayerSearchResult>> {
        // Percent-encoding keeps spaces or & from breaking the query string; "a b" becomes
        // q=a%20b.
        val endpoint = "/api/v1/friends/search?q=${query.encodeURLParameter()}"
        return try {
            val response = client.get(endpoint) {
                addAuthHeader(this)
            }

            if (!response.status.isSuccess()) {
                return handleError(response)
            }

            try {
                // The inner try makes a malformed body PARSING_FAILED rather than
                // CONNECTION_FAILED.
                val results = response.body<List<PlayerSearchResult>>()
                ApiResult.Success(results)
            } catch (e: kotlinx.coroutines.CancellationException) {
                // CancellationException is an Exception, so it must be caught before the generic
                // branch.
                throw e // Don't catch cancellation
            } catch (e: Exception) {
                ApiResult.Error(
                    message = "Erreur de parsing: ${e.message}",
                    errorKind = NetworkErrorKind.PARSING_FAILED
                )
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e // Don't catch cancellation, let it propagate
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                errorKind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

}
