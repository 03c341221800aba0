package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

/** Affiche le message dans un snackbar qui reste visible jusqu'à sa fermeture. */
internal suspend fun showAllerRetourSnackbar(snackbarHostState: SnackbarHostState, snackbarMessage: String) {
    // With Indefinite duration, this call suspends the caller until the snackbar is dismissed.
    snackbarHostState.showSnackbar(
        message = snackbarMessage,
        duration = SnackbarDuration.Indefinite,
    )
}
