package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.GameCacheDetailResponse
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

// Excerpt: this file holds part of the ApiClient class, namely the game cache
// lookup and deletion calls plus the shared wrapper that turns failures into results.
// Members used here but declared elsewhere in the class:
//   private suspend fun delete(endpoint: String, auth: Boolean): ApiResult<Unit>
//   private fun HttpRequestBuilder.addAuthHeader()
//   private suspend fun <T> handleError(response: HttpResponse): ApiResult<out T>
class ApiClient(
    private val client: HttpClient
) {
    // ==================== CACHE ====================

    /**
     * Récupère les détails du cache pour un jeu
     */
    suspend fun getGameCache(gameId: String): ApiResult<GameCacheDetailResponse> {
        // For example, gameId "abc" gives "/api/v1/game-cache/abc".
        val endpoint = "/api/v1/game-cache/%s".replace("%s", gameId)
        return apiCall<GameCacheDetailResponse> {
            val response = client.get(endpoint) {
                addAuthHeader()
            }

            if (!response.status.isSuccess()) {
                handleError<GameCacheDetailResponse>(response)
            } else {
                // A body that fails to decode is reported here as PARSING_FAILED, before the outer
                // wrapper would label it CONNECTION_FAILED.
                try {
                    ApiResult.Success(response.body<GameCacheDetailResponse>())
                } catch (e: CancellationException) {
                    // Rethrow cancellation so the coroutine really stops instead of the catch
                    // below turning it into an Error result.
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error(
                        message = "Erreur de parsing: ${e.message}",
                        errorKind = NetworkErrorKind.PARSING_FAILED
                    )
                }
            }
        }
    }

    /**
     * Supprime le cache d'un jeu
     */
    suspend fun deleteGameCache(gameId: String): ApiResult<Unit> {
        val endpoint = "/api/v1/game-cache/%s".replace("%s", gameId)
        // true sends the auth header, as getGameCache does.
        return delete(endpoint, true)
    }

    // ==================== HELPERS PRIVÉS ====================

    /**
     * Wrapper générique pour gérer les appels API et les erreurs.
     * Les annulations de coroutine sont relancées telles quelles.
     */
    private inline fun <T> apiCall(block: () -> ApiResult<T>): ApiResult<T> {
        // Being inline lets the block call suspend functions such as client.get inside the calling
        // suspend function.
        return try {
            block()
        } catch (e: CancellationException) {
            // Must stay before the Exception catch, or cancellation would be reported as a
            // connection error.
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                errorKind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }
}
