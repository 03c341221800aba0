/*
 * Turns the active-games GET on the wrapped HttpClient into an ApiResult instead of a thrown
 * exception: a success status with a decodable body gives Success, a failed decode gives a parsing
 * error, and a failed request gives a connection error.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.Game
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import java.util.concurrent.CancellationException

class ApiClient(private val client: HttpClient) {

    companion object

    /**
     * Obtenir les parties actives
     */
    suspend fun getActiveGames(): ApiResult<List<Game>> {
        return try {
            val response = client.get("/api/v1/games/active") {
                addAuthHeader(this)
            }

            // Only a success status reaches body decoding; other statuses go to handleError.
            if (response.status.isSuccess()) {
                try {
                    val games = response.body<List<Game>>()
                    ApiResult.Success(games)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", networkErrorKind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", networkErrorKind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

}
