/*
 * Wraps a Ktor HttpClient so that each GET, POST and PUT returns an ApiResult instead of throwing.
 * Each helper sends the request, adds the auth header when asked, then maps a 2xx status to
 * Success and any other status to handleError. Failures are split by stage: a body that cannot be
 * decoded after a 2xx becomes PARSING_FAILED, and any other exception becomes CONNECTION_FAILED.
 * Coroutine cancellation is always rethrown.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

class ApiClient(private val client: HttpClient) {

    // ─── Helpers privés ────────────────────────────────────────────────────────

    private suspend inline fun <reified T> get(endpoint: String, auth: Boolean): ApiResult<T> {
        // Inline with a reified T so that body<T>() knows the target type at runtime. A plain
        // generic would be erased and could not be decoded.
        return try {
            val response: HttpResponse = client.get(endpoint) {
                // Authentication is chosen per call. When auth is false, the request goes out
                // without anything from addAuthHeader.
                if (auth) addAuthHeader(this)
            }
            if (response.status.isSuccess()) {
                try {
                    // This inner try covers only the decoding of the body, so a malformed 2xx
                    // payload is reported as PARSING_FAILED rather than as a connection failure.
                    ApiResult.Success(response.body<T>())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown before the generic catch. Otherwise, cancelling the calling
            // coroutine would be swallowed into an Error result.
            throw e
        } catch (e: Exception) {
            // Any other exception thrown while sending the request or receiving the response lands
            // here. If e.message is null, the text ends with "null".
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    private suspend inline fun <reified T, reified R> post(
        endpoint: String,
        body: T,
        auth: Boolean
    ): ApiResult<R> {
        return try {
            val response: HttpResponse = client.post(endpoint) {
                // The body is sent through the client's serialization. T is reified so that its
                // type is available for that step.
                setBody(body)
                if (auth) addAuthHeader(this)
            }
            if (response.status.isSuccess()) {
                try {
                    ApiResult.Success(response.body<R>())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    // Variante sans réponse typée — pour les POSTs qui ne retournent rien d'utile
    private suspend inline fun <reified T> postUnit(
        endpoint: String,
        body: T,
        auth: Boolean
    ): ApiResult<Unit> {
        return try {
            val response: HttpResponse = client.post(endpoint) {
                setBody(body)
                if (auth) addAuthHeader(this)
            }
            // Only the status is checked and the body is never read. Any 2xx, with or without a
            // payload, gives Success(Unit), so PARSING_FAILED cannot occur here.
            if (response.status.isSuccess()) ApiResult.Success(Unit)
            else handleError(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    private suspend inline fun <reified T, reified R> put(
        endpoint: String,
        body: T,
        auth: Boolean
    ): ApiResult<R> {
        return try {
            // Same flow as post, only with the PUT verb. R is decoded from the response body, and
            // a decoding failure is caught below as PARSING_FAILED.
            val response: HttpResponse = client.put(endpoint) {
                setBody(body)
                if (auth) addAuthHeader(this)
            }
            if (response.status.isSuccess()) {
                try {
                    ApiResult.Success(response.body<R>())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }
}
