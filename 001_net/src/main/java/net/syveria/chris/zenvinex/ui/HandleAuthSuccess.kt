/*
 * When the auth state holds a player, stores it as the current player, navigates home, resets the
 * view model's success state and makes sure the push token is registered.
 */
package net.syveria.chris.zenvinex.ui

import net.syveria.chris.zenvinex.ui.viewmodel.AuthViewModel

// Authentification
suspend fun handleAuthSuccess(
    authSuccess: androidx.compose.runtime.State<net.syveria.chris.zenvinex.network.models.Player?>,
    nav: net.syveria.chris.zenvinex.ui.navigation.Navigator,
    authViewModel: AuthViewModel,
    currentPlayer: androidx.compose.runtime.MutableState<net.syveria.chris.zenvinex.network.models.Player?>
) {
    // A null auth value skips every step, push registration included, so this can run on each
    // state change without effect until a player arrives.
    authSuccess.value?.let {
        currentPlayer.value = it
        nav.goHome()
        authViewModel.resetAuthSuccess()
        
        // Enregistrer le token push après connexion réussie
        net.syveria.chris.zenvinex.platform.PushNotifications.ensureTokenRegistered()
    }
}
