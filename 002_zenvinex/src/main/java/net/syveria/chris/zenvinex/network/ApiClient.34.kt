/*
 * Fetches the user's active saved games over HTTP and turns each outcome into an ApiResult instead
 * of throwing. The URL is built first, then a GET is sent with addAuthHeader. A 2xx reply is
 * parsed into a list of SavedGameSummaryResponse, and any other status goes to handleError.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess

import java.util.concurrent.CancellationException

import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import net.syveria.chris.zenvinex.network.models.SavedGameSummaryResponse

class ApiClient(private val client: HttpClient) {

    companion object


    // ── Game State ──────────────────────────────────────────────────────

    /**
     * Récupère les parties sauvegardées actives de l'utilisateur.
     * @param gameType Filtre optionnel par type de jeu
     */
    suspend fun getActiveGameStates(
        gameType: String? = null
    ): ApiResult<List<SavedGameSummaryResponse>> {
        // With gameType "chess" the URL becomes /api/game-state/active?gameType=chess.
        val url = if (gameType != null) {
            "/api/game-state/active?gameType=$gameType"
        } else {
            "/api/game-state/active"
        }
        return try {
            val response = client.get(url) { addAuthHeader() }
            if (response.status.isSuccess()) {
                // The inner try keeps body parsing failures (PARSING_FAILED) apart from transport
                // failures, which the outer catch reports as CONNECTION_FAILED.
                try {
                    ApiResult.Success(response.body<List<SavedGameSummaryResponse>>())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", errorKind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", errorKind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

}
