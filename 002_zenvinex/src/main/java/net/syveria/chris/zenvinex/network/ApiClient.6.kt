/*
 * Fetches the player's detailed statistics through one shared Ktor CIO client and maps the outcome
 * to an ApiResult. A 2xx status yields the decoded body, and any other status goes to handleError.
 * A decoding failure becomes a parsing error, and any other exception becomes a connection error.
 * Cancellation is rethrown at both levels.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.get
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.DetailedStatsResponse
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import java.util.concurrent.CancellationException

// The getDetailedStats call fetches the player's detailed statistics and turns the HTTP
// outcome into an ApiResult.
// Members used here but declared elsewhere in the class:
//   private fun HttpRequestBuilder.addAuthHeader()
//   private suspend fun <T> handleError(response: HttpResponse): ApiResult<out T>
class ApiClient(
    private val baseUrl: String = "https://api.example",
    private val deviceId: String
) {

    private val client = HttpClient(CIO) {
        install(ContentNegotiation) {
            json(Json {
                // Extra fields sent by the server are skipped instead of failing the decode.
                ignoreUnknownKeys = true
                encodeDefaults = true
            })
        }

        defaultRequest {
            // Relative paths such as the stats path below resolve against baseUrl.
            url(baseUrl)
            contentType(ContentType.Application.Json)
        }
    }

    /** Statistiques détaillées du joueur */
    suspend fun getDetailedStats(): ApiResult<DetailedStatsResponse> {
        return try {
            val response = client.get("/api/v1/players/me/stats/detailed") {
                addAuthHeader()
            }
            if (response.status.isSuccess()) {
                try {
                    val result: DetailedStatsResponse = response.body()
                    ApiResult.Success(result)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError<DetailedStatsResponse>(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // This catches failures from the request itself and from handleError, such as an
            // unreachable host.
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

}
