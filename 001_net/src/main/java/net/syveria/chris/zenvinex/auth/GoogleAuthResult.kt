/*
 * Sign-in outcome: an ID token, an error with optional message and code, cancellation, or
 * unavailability.
 */
package net.syveria.chris.zenvinex.auth

sealed class GoogleAuthResult {
    data class Success(val idToken: String) : GoogleAuthResult()
    data class Error(val message: String? = null, val code: GoogleAuthErrorCode? = null) : GoogleAuthResult()
    data object Cancelled : GoogleAuthResult()
    data object NotAvailable : GoogleAuthResult()
}
