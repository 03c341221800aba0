package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

/**
 * Affiche un snackbar indéfini avec [message] et suspend jusqu'à sa fermeture.
 */
internal suspend fun showClassicSnackbar(snackbarHostState: SnackbarHostState, message: String) {
    // Indefinite duration means this returns only after the snackbar is dismissed or the calling
    // coroutine is cancelled.
    snackbarHostState.showSnackbar(
        message = message,
        duration = SnackbarDuration.Indefinite
    )
}
