/*
 * Fetches the subscription over the injected HttpClient and turns each outcome except cancellation
 * into an ApiResult: a decoded body on success, or an Error tagged with a NetworkErrorKind for a
 * failed request or a body that cannot be decoded, while other statuses go to handleError.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import net.syveria.chris.zenvinex.network.models.SubscriptionResponse

class ApiClient(
    private val client: HttpClient,
) {
    suspend fun getSubscription(): ApiResult<SubscriptionResponse> {
        return try {
            val response =
                client.request {
                    url("/api/v1/subscriptions")
                    addAuthHeader()
                    method = HttpMethod.Get
                }

            // isSuccess accepts only 2xx codes, so a 404 goes to handleError.
            if (response.status.isSuccess()) {
                try {
                    ApiResult.Success(response.body<SubscriptionResponse>())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", null, NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", null, NetworkErrorKind.CONNECTION_FAILED)
        }
    }

}
