/*
 * Wraps a Ktor HttpClient that uses kotlinx JSON and turns HTTP calls into ApiResult values
 * instead of thrown exceptions. The PUT and DELETE helpers add an optional bearer token, send the
 * request and map a 2xx status to Success(Unit). Any other status goes to handleError, which reads
 * the body as an ErrorResponse. Network exceptions become CONNECTION_FAILED errors, but
 * CancellationException is always rethrown so coroutine cancellation still propagates. One Json
 * instance serves request bodies, response parsing and error decoding.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.header
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.ErrorResponse
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

class ApiClient(private val tokenProvider: TokenProvider) {
    companion object

    /**
     * ignoreUnknownKeys lets error or response bodies with extra fields still decode, and
     * encodeDefaults writes default-valued properties into PUT bodies.
     */
    private val json: Json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
    }

    private val client: HttpClient = HttpClient {
        // Content negotiation pour JSON
        install(ContentNegotiation) {
            json(json)
        }
    }

    /**
     * inline with reified T so that setBody keeps the static type of body for serialization.
     */
    private suspend inline fun <reified T> putUnit(
        endpoint: String,
        body: T,
        requiresAuth: Boolean
    ): ApiResult<Unit> {
        return try {
            val response = client.put(endpoint) {
                if (requiresAuth) {
                    // If the provider returns null, the request is still sent, just without an
                    // Authorization header.
                    addAuthHeader()
                }
                setBody(body)
            }
            if (response.status.isSuccess()) {
                ApiResult.Success(Unit)
            } else {
                handleError<Unit>(response)
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            // Must come before the generic Exception catch, otherwise a cancelled coroutine would
            // be reported as a connection error and keep running.
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                errorMessage = "Erreur de connexion: ${e.message}",
                errorKind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

    /**
     * Same flow as putUnit but with no body, so it needs no reified type.
     */
    private suspend fun delete(
        endpoint: String,
        requiresAuth: Boolean
    ): ApiResult<Unit> {
        return try {
            val response = client.delete(endpoint) {
                if (requiresAuth) {
                    addAuthHeader()
                }
            }
            if (response.status.isSuccess()) {
                ApiResult.Success(Unit)
            } else {
                handleError<Unit>(response)
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                errorMessage = "Erreur de connexion: ${e.message}",
                errorKind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

    private fun HttpRequestBuilder.addAuthHeader() {
        tokenProvider.getToken()?.let { token ->
            header(HttpHeaders.Authorization, "Bearer $token")
        }
    }

    /**
     * A 2xx whose body cannot be decoded as T becomes PARSING_FAILED rather than a connection
     * error.
     */
    private suspend inline fun <reified T> handleResponse(
        response: io.ktor.client.statement.HttpResponse
    ): ApiResult<T> {
        return if (response.status.isSuccess()) {
            try {
                ApiResult.Success(response.body<T>())
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                ApiResult.Error(
                    errorMessage = "Erreur de parsing: ${e.message}",
                    errorKind = NetworkErrorKind.PARSING_FAILED
                )
            }
        } else {
            handleError<T>(response)
        }
    }

    private suspend fun <T> handleError(
        response: io.ktor.client.statement.HttpResponse
    ): ApiResult<T> {
        return try {
            val errorBody = response.bodyAsText()
            // A body that is not valid ErrorResponse JSON, such as plain text, throws here and
            // falls to the catch below, which gives "Erreur 404" for a 404.
            val errorResponse = json.decodeFromString<ErrorResponse>(errorBody)
            // Priority is error, then message, then the raw body. For example, a body of {} yields
            // "{}" as the message, and only an empty body reaches "Erreur inconnue".
            val message = errorResponse.error ?: errorResponse.message
                ?: errorBody.takeIf { it.isNotEmpty() }

            if (message != null) {
                ApiResult.Error(
                    errorMessage = message,
                    errorCode = response.status.value
                )
            } else {
                ApiResult.Error(
                    errorMessage = "Erreur inconnue",
                    errorCode = response.status.value,
                    errorKind = NetworkErrorKind.UNKNOWN
                )
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            // Corps illisible ou non conforme : on ne garde que le code HTTP
            ApiResult.Error(
                errorMessage = "Erreur ${response.status.value}",
                errorCode = response.status.value,
                errorKind = NetworkErrorKind.HTTP_STATUS
            )
        }
    }

    /**
     * Releases the underlying HttpClient's resources.
     */
    fun close() {
        client.close()
    }
}
