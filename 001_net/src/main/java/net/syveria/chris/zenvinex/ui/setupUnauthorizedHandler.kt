/*
 * Installs one callback on the API client that logs out through the auth manager and clears the
 * shared player, levels and subscription state.
 */
package net.syveria.chris.zenvinex.ui

import androidx.compose.runtime.MutableState

import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.Player
import net.syveria.chris.zenvinex.network.models.PlayerLevels
import net.syveria.chris.zenvinex.ui.viewmodel.SubscriptionViewModel

/**
 * Branche le callback Unauthorized — déconnecte localement si le backend répond Unauthorized.
 */
fun setupUnauthorizedHandler(
    deps: AppDependencies?,
    subscriptionViewModel: SubscriptionViewModel?,
    currentPlayerState: MutableState<Player?>,
    playerLevelsState: MutableState<PlayerLevels?>
) {
    // When deps is null, nothing is registered, and because this is a plain assignment, a later
    // call replaces any earlier callback.
    deps?.apiClient?.onUnauthorized = {
        deps.authManager.logout()
        currentPlayerState.value  = null
        playerLevelsState.value   = null
        subscriptionViewModel?.resetOnLogout()
    }
}
