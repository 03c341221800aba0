/*
 * Shows a game message in a snackbar that stays until it is dismissed.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

private suspend fun showGameSnackbar(
    snackbarHostState: SnackbarHostState,
    snackbarMessage: String
) {
    // The call suspends until this snackbar leaves the screen.
    snackbarHostState.showSnackbar(
        message = snackbarMessage,
        duration = SnackbarDuration.Indefinite
    )
}
