package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.accept
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import net.syveria.chris.zenvinex.network.models.SubscriptionDetails

// This file shows part of the ApiClient class: the subscription details request.
// It builds the optionally authorised GET call, checks the response status, and parses the body
// or reports a connection or parsing error. Members used here but declared elsewhere:
//   private suspend fun <T> handleError(response: HttpResponse): ApiResult<T>
class ApiClient(private val tokenProvider: TokenProvider) {

    companion object {
        private const val ENDPOINT_SUBSCRIPTION_DETAILS = "/api/v1/subscriptions/info"
    }

    private val client: HttpClient = createHttpClient()

    // === Abonnement ===

    suspend fun getSubscriptionDetails(): ApiResult<SubscriptionDetails> {
        val hasToken = tokenProvider.getToken() != null

        return try {
            val endpoint = ENDPOINT_SUBSCRIPTION_DETAILS
            val response = client.get(endpoint) {
                // Without a token, the JSON Content-Type and Accept headers are not set either.
                if (hasToken) addAuthHeader()
            }

            if (response.status.isSuccess()) {
                try {
                    val body = response.body<SubscriptionDetails>()
                    ApiResult.Success(body)
                } catch (e: CancellationException) {
                    // Rethrow cancellation so a cancelled coroutine stops instead of returning an
                    // error result. This catch must stay before the generic Exception catch.
                    throw e
                } catch (e: Exception) {
                    // Body decoding failures are caught here so they are reported as
                    // PARSING_FAILED, not as the outer CONNECTION_FAILED.
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                // Any non-2xx status goes to handleError.
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    // === Helpers ===

    private fun HttpRequestBuilder.addAuthHeader() {
        contentType(ContentType.Application.Json)
        accept(ContentType.Application.Json)
        // The token is read again here, so if it became null after the check, no Authorization
        // header is sent.
        tokenProvider.getToken()?.let { header(HttpHeaders.Authorization, "Bearer $it") }
    }

}
