/*
 * Models an authentication failure as raw message text, an AuthErrorCode or a GoogleAuthErrorCode;
 * being sealed, a when over it can cover every case.
 */
package net.syveria.chris.zenvinex.ui.screens

import net.syveria.chris.zenvinex.auth.AuthErrorCode
import net.syveria.chris.zenvinex.auth.GoogleAuthErrorCode

/**
 * Sealed interface representing different types of authentication errors.
 */
sealed interface AuthError {
    data class Message(val text: String) : AuthError
    data class Validation(val code: AuthErrorCode) : AuthError
    data class Google(val code: GoogleAuthErrorCode) : AuthError
}
