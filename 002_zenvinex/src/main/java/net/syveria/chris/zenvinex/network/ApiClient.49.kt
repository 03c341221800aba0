/*
 * Fetches achievement statistics over HTTP with a Ktor client and maps each outcome to an
 * ApiResult. A bearer token from BackendClient.sharedPrefs is attached when one is stored; a 2xx
 * reply is decoded into AchievementStatsResponse, any other status goes through handleError, and
 * thrown exceptions become connection or parsing errors. A 401 reply also clears the stored
 * tokens, so later requests go out without an Authorization header.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json
import net.syveria.chris.zenvinex.network.models.AchievementStatsResponse
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

class ApiClient {
    /**
     * These JSON settings accept non-strict input, skip fields the model lacks and, through
     * coerceInputValues, fall back to a property's default for a null or unknown enum value.
     */
    private val client = HttpClient {
        install(ContentNegotiation) {
            json(Json {
                prettyPrint = false
                isLenient = true
                ignoreUnknownKeys = true
                coerceInputValues = true
            })
        }
    }

    // Fetches the achievement statistics; failures are reported as ApiResult.Error,
    // while coroutine cancellation is passed on.
    suspend fun getAchievementStats(): ApiResult<AchievementStatsResponse> {
        val endpoint = "/api/v1/achievements/stats"

        return try {
            val response = client.get {
                url(endpoint)
                addAuthHeader()
            }

            if (response.status.isSuccess()) {
                // The inner try keeps decoding failures apart from transport failures, so they are
                // reported as PARSING_FAILED instead of CONNECTION_FAILED.
                try {
                    val result: AchievementStatsResponse = response.body()
                    ApiResult.Success(result)
                } catch (e: Exception) {
                    // Cancellation is rethrown here and in the outer catch so a cancelled
                    // coroutine stops rather than becoming an error result.
                    if (e is CancellationException) throw e
                    ApiResult.Error("Erreur de parsing: ${e.message}", errorKind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            ApiResult.Error("Erreur de connexion: ${e.message}", errorKind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    private fun HttpRequestBuilder.addAuthHeader() {
        // With no stored token, no header is added and the request is sent unauthenticated.
        BackendClient.sharedPrefs.getString(PlayerProfileManager.KEY_ACCESS_TOKEN, null)?.let { token ->
            header(HttpHeaders.Authorization, "Bearer $token")
        }
    }

    private suspend fun <T> handleError(response: HttpResponse): ApiResult<out T> {
        val kind: NetworkErrorKind
        val msg: String

        // Example: a 503 falls to else and yields GENERIC with "Erreur serveur (503)", while a 418
        // yields "Erreur" followed by the status text.
        when (response.status.value) {
            401 -> {
                kind = NetworkErrorKind.UNAUTHORIZED
                msg = "Session expirée, veuillez vous reconnecter"
                PlayerProfileManager.clearTokens(BackendClient.sharedPrefs)
            }
            403 -> {
                kind = NetworkErrorKind.FORBIDDEN
                msg = "Accès refusé"
            }
            404 -> {
                kind = NetworkErrorKind.NOT_FOUND
                msg = "Ressource non trouvée"
            }
            429 -> {
                kind = NetworkErrorKind.RATE_LIMITED
                msg = "Trop de requêtes, réessayez plus tard"
            }
            else -> {
                kind = NetworkErrorKind.GENERIC
                msg = when {
                    response.status.value in 500..599 -> "Erreur serveur (${response.status.value})"
                    else -> "Erreur ${response.status}"
                }
            }
        }

        return ApiResult.Error(msg, errorKind = kind)
    }
}
