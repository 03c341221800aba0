package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.DEFAULT
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import net.syveria.chris.zenvinex.BuildConfig
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.AuthResponse
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import net.syveria.chris.zenvinex.network.models.RegisterRequest
import java.util.concurrent.CancellationException

/**
 * Client HTTP central pour WX-Yams.
 *
 * Retourne ApiResult ; seules les annulations de coroutine sont propagées.
 */
class ApiClient(private val tokenProvider: TokenProvider) {

    companion object

    /** Callback invoqué sur HTTP 401. */
    var onUnauthorized: (() -> Unit)? = null

    @OptIn(ExperimentalSerializationApi::class)
    private val json = Json {
        ignoreUnknownKeys = true   // tolère les champs ajoutés côté serveur
        isLenient = true
        encodeDefaults = true
        explicitNulls = false      // ne sérialise pas les champs null
    }

    private val client = HttpClient {
        // Sérialisation JSON
        install(ContentNegotiation) {
            json(json)
        }

        // Enrichissement auto toutes les requêtes
        install(DefaultRequest) {
            url(BuildConfig.YAMS_API_URL)
            contentType(ContentType.Application.Json)
            header("X-Client-Version", "0.1.0")
        }

        // Timeouts
        install(HttpTimeout) {
            // This bounds the whole call, while the socket timeout bounds inactivity between
            // packets.
            requestTimeoutMillis = 30_000L
            connectTimeoutMillis = 15_000L
            socketTimeoutMillis  = 30_000L
        }

        // Logging — BODY en debug
        install(Logging) {
            logger = Logger.DEFAULT
            // BODY prints full request and response bodies; non-debug builds log nothing.
            level = if (BuildConfig.DEBUG) LogLevel.BODY else LogLevel.NONE
        }

        // 4xx / 5xx traités manuellement, sans exception
        expectSuccess = false
    }

    // =========================================================================
    // Auth endpoints
    // =========================================================================

    /**
     * POST /api/v1/auth/register
     * Retourne ApiResult.Success(AuthResponse) ou ApiResult.Error.
     */
    suspend fun register(
        email: String,
        username: String,
        password: String,
    ): ApiResult<AuthResponse> = try {
        // The relative path is resolved against YAMS_API_URL set in DefaultRequest.
        val response = client.post("/api/v1/auth/register") {
            setBody(RegisterRequest(email, username, password))
        }
        if (response.status.isSuccess()) {
            // Only a failed body decode lands here, so it is reported as PARSING_FAILED rather
            // than CONNECTION_FAILED.
            try {
                ApiResult.Success(response.body<AuthResponse>())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ApiResult.Error(
                    message = "Erreur de parsing: ${e.message}",
                    kind = NetworkErrorKind.PARSING_FAILED,
                )
            }
        } else {
            // Non-2xx statuses arrive here without throwing, because expectSuccess is false.
            handleError(response)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (error: Exception) {
        // Every other failure, including timeouts, is reported as CONNECTION_FAILED.
        ApiResult.Error(
            message = "Erreur de connexion: ${error.message}",
            kind = NetworkErrorKind.CONNECTION_FAILED,
        )
    }

}
