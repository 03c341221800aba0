/*
 * Posts game-creation requests and turns every outcome into an ApiResult instead of throwing,
 * except coroutine cancellation, which is rethrown.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.CreateGameRequest
import net.syveria.chris.zenvinex.network.models.Game
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

class ApiClient(
    private val client: HttpClient
) {

	// ==================== Games Endpoints ====================

	suspend fun createGame(type: String, gameType: String? = null): ApiResult<Game> {
		return try {
			val response = client.post {
				url("/api/v1/games")
				addAuthHeader()
				setBody(CreateGameRequest(type = type, gameType = gameType))
			}

			if (response.status.isSuccess()) {
				try {
					val game: Game = response.body()
					ApiResult.Success(game)
				} catch (e: CancellationException) {
					// Cancellation must reach the caller's coroutine
					throw e
				} catch (e: Exception) {
					// A success status whose body cannot be decoded is caught here, so it counts
					// as a parsing failure rather than reaching the outer connection catch.
					ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
				}
			} else {
				handleError(response)
			}
		} catch (e: CancellationException) {
			throw e
		} catch (e: Exception) {
			// Any other exception raised while sending lands here; the message embeds the
			// exception text, which may be null.
			ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
		}
	}

	/**
	 * gameType keeps its null default.
	 */
	suspend fun createFriendsGame(): ApiResult<Game> = createGame("FRIENDS")

}
