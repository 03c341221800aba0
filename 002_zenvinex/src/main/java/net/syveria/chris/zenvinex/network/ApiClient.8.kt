/*
 * Calls the leaderboard endpoint through a Ktor HttpClient and turns every outcome into an
 * ApiResult instead of letting exceptions escape. The request is wrapped in an HttpStatement and
 * executed. A 2xx status leads to decoding the body as a list, and any other status goes to
 * handleError.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.bodyNullable
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import io.ktor.util.reflect.TypeInfo
import java.util.concurrent.CancellationException
import kotlin.reflect.typeOf
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import net.syveria.chris.zenvinex.network.models.PlayerStats

class ApiClient(private val client: HttpClient) {

    companion object

    // Fetches the leaderboard; a failed body decode gives a parsing error,
    // any other failure a connection error.
    suspend fun getLeaderboard(limit: Int = 100): ApiResult<List<PlayerStats>> {
        // With the default limit this builds "/api/v1/players/leaderboard?limit=100".
        val path = "/api/v1/players/leaderboard?limit=$limit"
        return try {
            val statement = HttpStatement(
                HttpRequestBuilder().apply {
                    url(path)
                    method = HttpMethod.Get
                },
                client
            )
            val response = statement.execute()

            when {
                response.status.isSuccess() -> {
                    try {
                        // The TypeInfo carries the full generic type, so the body is read as
                        // List<PlayerStats> and not a raw List. A null body fails the non-null
                        // cast and ends as a parsing error.
                        val list = response.call.bodyNullable(
                            TypeInfo(List::class, typeOf<List<PlayerStats>>())
                        ) as List<PlayerStats>
                        ApiResult.Success(list)
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so a cancelled coroutine stops instead of
                        // returning an Error.
                        throw e
                    } catch (e: Exception) {
                        ApiResult.Error(
                            message = "Erreur de parsing: ${e.message}",
                            kind = NetworkErrorKind.PARSING_FAILED
                        )
                    }
                }
                else -> handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

}
