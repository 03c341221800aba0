/*
 * Converts auth and Google sign-in error results into AuthError values for the screens, preferring
 * a code over a message.
 */
package net.syveria.chris.zenvinex.ui.viewmodel

import net.syveria.chris.zenvinex.auth.AuthResult
import net.syveria.chris.zenvinex.auth.GoogleAuthResult
import net.syveria.chris.zenvinex.ui.screens.AuthError

/* ---------- Helpers de mapping ---------- */

internal fun AuthResult.Error.toAuthError(): AuthError = when {
    // A non-null code wins even when a message is also set; with neither, an empty message is
    // produced.
    code != null    -> AuthError.Validation(code)
    message != null -> AuthError.Message(message)
    else            -> AuthError.Message("")
}

internal fun GoogleAuthResult.Error.toAuthError(): AuthError = when {
    code != null    -> AuthError.Google(code)
    message != null -> AuthError.Message(message)
    else            -> AuthError.Message("")
}
