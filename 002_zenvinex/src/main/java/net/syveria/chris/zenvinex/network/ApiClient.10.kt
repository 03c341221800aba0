/*
 * Fetches admin statistics through the injected HttpClient and turns each outcome except coroutine
 * cancellation into an ApiResult. Success statuses are decoded into Success, and other statuses
 * are passed to handleError.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.AdminStatsResponse
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

class ApiClient(private val client: HttpClient) {
    // Builds the endpoint, runs the request, parses the body and maps failures to results.
    suspend fun getAdminStats(includeTesters: Boolean = false): ApiResult<AdminStatsResponse> {
        return try {
            // The flag is always sent, so false still adds includeTesters=false.
            val response = client.get("/api/v1/admin/stats?includeTesters=$includeTesters") {
                addAuthHeader(this)
            }

            if (response.status.isSuccess()) {
                // A separate try keeps body-decoding failures apart from transport failures, so
                // they get different error kinds.
                try {
                    ApiResult.Success(response.body<AdminStatsResponse>())
                } catch (e: CancellationException) {
                    // Rethrowing keeps coroutine cancellation from being swallowed by the
                    // Exception catch and reported as an error.
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            // The same rethrow applies to cancellation during the request itself.
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

}
