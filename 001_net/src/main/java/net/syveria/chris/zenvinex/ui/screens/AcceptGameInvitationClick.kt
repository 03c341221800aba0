/*
 * Binds one game invitation and the screen's state holders into a no-argument click handler;
 * invoking it forwards all of them to acceptGameInvitation, along with the onStartGame callback
 * and the successMessage and error holders.
 */
package net.syveria.chris.zenvinex.ui.screens

import kotlinx.coroutines.CoroutineScope
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.GameInvitation

internal class AcceptGameInvitationClick(
    private val invitation: GameInvitation,
    private val scope: CoroutineScope,
    private val deps: AppDependencies,
    private val currentPlayerId: String,
    private val onStartGame: (String, String, String, Boolean, String?) -> Unit,
    private val successMessage: androidx.compose.runtime.MutableState<String?>,
    private val error: androidx.compose.runtime.MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        acceptGameInvitation(scope, deps, currentPlayerId, onStartGame, successMessage, error, invitation)
    }
}
