package net.syveria.chris.zenvinex.auth

/**
 * Auth-specific error codes for authentication operations.
 */
enum class AuthErrorCode {
    /**
     * Local validation failures report one of these in AuthResult.Error.code rather than as a
     * message.
     */
    EMAIL_REQUIRED,
    EMAIL_INVALID,
    USERNAME_REQUIRED,
    PASSWORD_REQUIRED,
    PASSWORD_TOO_SHORT,
    NOT_LOGGED_IN
}
