/*
 * Sends a player's settings changes to the server with an HTTP PUT and turns the outcome into an
 * ApiResult instead of throwing. updateSettings builds an UpdateSettingsRequest from its
 * arguments, decodes a PlayerSettings on success and passes other statuses to handleError, while
 * coroutine cancellation is rethrown at both levels.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import net.syveria.chris.zenvinex.network.models.PlayerSettings
import net.syveria.chris.zenvinex.network.models.UpdateSettingsRequest

class ApiClient(
    private val client: HttpClient
) {
    /**
     * Each argument goes unchanged into the request body, null included.
     */
    suspend fun updateSettings(
        moveConfirmation: Boolean?,
        botDifficulty: String?,
        notifyDuelSearch: Boolean?,
        notifyGameInvitations: Boolean?,
        notifyYourTurn: Boolean?,
        useClassicDice: Boolean?,
        playgamesAutoConnect: Boolean?,
        selectedDiceColor: String?,
        language: String?,
        showAnalysis: Boolean?
    ): ApiResult<PlayerSettings> {
        return try {
            // Exceptions thrown while sending, such as connection failures, reach the outer catch
            // and become CONNECTION_FAILED.
            val response: HttpResponse = client.put("/api/v1/players/me/settings") {
                addAuthHeader()
                setBody(
                    UpdateSettingsRequest(
                        moveConfirmation = moveConfirmation,
                        botDifficulty = botDifficulty,
                        notifyDuelSearch = notifyDuelSearch,
                        notifyGameInvitations = notifyGameInvitations,
                        notifyYourTurn = notifyYourTurn,
                        useClassicDice = useClassicDice,
                        playgamesAutoConnect = playgamesAutoConnect,
                        selectedDiceColor = selectedDiceColor,
                        language = language,
                        showAnalysis = showAnalysis
                    )
                )
            }

            if (response.status.isSuccess()) {
                // This inner try separates a body that cannot be decoded into PlayerSettings,
                // reported as PARSING_FAILED, from transport failures caught further out.
                return try {
                    val settings: PlayerSettings = response.body()
                    ApiResult.Success(settings)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            }

            // Reached only for non-success statuses, and its result is what the method returns.
            handleError(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }
}
