/*
 * Shows a snackbar with Indefinite duration, so it stays until dismissed, and this call suspends
 * until the snackbar is dismissed or its action is used.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

suspend fun showSnackbarMessage(snackbarHostState: SnackbarHostState, snackbarMessage: String) {
    snackbarHostState.showSnackbar(
        message = snackbarMessage,
        duration = SnackbarDuration.Indefinite
    )
}
