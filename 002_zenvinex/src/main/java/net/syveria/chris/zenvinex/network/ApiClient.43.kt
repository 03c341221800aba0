/*
 * Posts a purchase token to the subscription verification endpoint and turns the outcome into an
 * ApiResult, so callers get a value instead of an exception for network, status or decoding
 * failures. Coroutine cancellation is the one failure rethrown, so a cancelled caller still stops.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import net.syveria.chris.zenvinex.network.models.SubscriptionResponse
import net.syveria.chris.zenvinex.network.models.VerifyPurchaseRequest

class ApiClient(
    private val client: HttpClient
) {
    /** Sends a purchase to the server for verification and returns the subscription state. */
    suspend fun verifyPurchase(
        purchaseToken: String,
        productId: String,
        platform: String = "android"
    ): ApiResult<SubscriptionResponse> {
        // Any exception from sending the request, or from handleError, lands in the outer catch
        // and is reported as CONNECTION_FAILED.
        return try {
            val response = client.post("/api/v1/subscriptions/verify") {
                addAuthHeader()
                setBody(VerifyPurchaseRequest(purchaseToken, productId, platform))
            }
            if (response.status.isSuccess()) {
                // Decoding has its own try, so a malformed 2xx body reports PARSING_FAILED rather
                // than CONNECTION_FAILED.
                try {
                    ApiResult.Success(response.body<SubscriptionResponse>())
                } catch (e: CancellationException) { throw e } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", null, NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                // Non-2xx responses are mapped to a result by handleError.
                handleError(response)
            }
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", null, NetworkErrorKind.CONNECTION_FAILED)
        }
    }
}
