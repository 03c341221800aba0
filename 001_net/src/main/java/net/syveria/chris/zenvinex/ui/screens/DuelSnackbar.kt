package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

/**
 * Affiche un Snackbar sans bouton d'action, qui reste affiché
 * jusqu'à ce qu'il soit fermé.
 */
suspend fun showDuelSnackbar(
    snackbarHostState: SnackbarHostState,
    snackbarMessage: String,
) {
    // Arguments are message, no action label, no dismiss button, and Indefinite, so it never times
    // out by itself.
    snackbarHostState.showSnackbar(
        snackbarMessage,
        null,
        false,
        SnackbarDuration.Indefinite
    )
}
