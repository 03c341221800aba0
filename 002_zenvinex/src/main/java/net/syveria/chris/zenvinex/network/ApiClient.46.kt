/*
 * Posts a player heartbeat through a Ktor client and turns failures into ApiResult errors instead
 * of exceptions. The client serializes bodies as JSON and resolves relative paths against the
 * build-config base URL. sendHeartbeat decodes 2xx replies, passes other statuses to handleError
 * and maps thrown failures to typed errors, letting cancellation propagate.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.BuildConfig
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.HeartbeatRequest
import net.syveria.chris.zenvinex.network.models.HeartbeatResponse
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

class ApiClient {

    /**
     * JSON content negotiation lets setBody encode HeartbeatRequest and body<HeartbeatResponse>()
     * decode the reply.
     */
    private val client = HttpClient {
        install(ContentNegotiation) {
            json()
        }
        install(DefaultRequest) {
            url(BuildConfig.YAMS_API_URL)
        }
    }

    /**
     * Send player heartbeat.
     *
     * @param inForeground Whether the app is in foreground
     * @return Result containing heartbeat response
     */
    suspend fun sendHeartbeat(inForeground: Boolean): ApiResult<HeartbeatResponse> {
        return try {
            val response = client.post("/api/v1/players/heartbeat") {
                addAuthHeader()
                setBody(HeartbeatRequest(inForeground = inForeground))
            }
            if (response.status.isSuccess()) {
                try {
                    val heartbeat = response.body<HeartbeatResponse>()
                    ApiResult.Success(heartbeat)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error(
                        message = "Erreur de parsing: ${e.message}",
                        kind = NetworkErrorKind.PARSING_FAILED,
                    )
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED,
            )
        }
    }

}
