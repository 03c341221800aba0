/*
 * Shows a snackbar with Indefinite duration, so it never times out; the call suspends until
 * dismissal and returns the SnackbarResult.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

suspend fun showSnackbarUntilDismissed(
    snackbarHostState: SnackbarHostState,
    snackbarMessage: String,
) = snackbarHostState.showSnackbar(
    message = snackbarMessage,
    duration = SnackbarDuration.Indefinite,
)
