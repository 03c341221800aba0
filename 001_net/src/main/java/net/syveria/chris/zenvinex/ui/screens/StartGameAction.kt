/*
 * Returns a handler that launches a coroutine in scope to fetch the invitation's game. It then
 * either calls onStartGame with the turn and opponent details or shows an error for three seconds.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.GameInvitation
import net.syveria.chris.zenvinex.ui.localized

import org.jetbrains.compose.resources.getString

import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.toast_error

internal fun StartGameAction(
    scope: CoroutineScope,
    deps: AppDependencies?,
    invitation: GameInvitation,
    currentPlayerId: String?,
    onStartGame: (gameId: String, opponentName: String, gameType: String, isPlayerTurn: Boolean, opponentPhotoUrl: String?) -> Unit,
    error: MutableState<String?>,
): () -> Unit = {
    scope.launch {
        // A null deps or a missing game id ends the coroutine silently, without setting any error.
        val d = deps ?: return@launch
        val gameIdToJoin = invitation.gameId ?: return@launch
        when (val gameResult = d.apiClient.getGame(gameIdToJoin)) {
            is ApiResult.Success -> {
                val game = gameResult.data
                // Without a current turn, this player starts
                val isPlayerTurn = if (game.currentTurn != null) {
                    // The turn belongs to this player only when the ids match, so a null
                    // currentPlayerId never matches a non-null turn.
                    game.currentTurn == currentPlayerId
                } else {
                    true
                }
                // The opponent's name and photo come from the invitation's recipient fields, not
                // from the fetched game.
                onStartGame(game.id, invitation.toPlayerName, game.gameType, isPlayerTurn, invitation.toPlayerPhotoUrl)
            }
            is ApiResult.Error -> {
                error.value = getString(Res.string.toast_error, gameResult.localized() ?: "")
                delay(3000)
                // Clearing unconditionally also wipes any newer error set during the delay.
                error.value = null
            }
        }
    }
}
