/*
 * Lists the reasons a Google sign-in can fail, carried by GoogleAuthResult.Error.
 */
package net.syveria.chris.zenvinex.auth

enum class GoogleAuthErrorCode {
    NO_AUTHORIZED_ACCOUNT,
    NO_ACCOUNT_AVAILABLE,
    NO_ID_TOKEN,
    TOKEN_EXCHANGE_FAILED,
    UNSUPPORTED_CREDENTIAL,
    BROWSER_OPEN_FAILED,
    PROVIDER_UNAVAILABLE,
    AUTH_FAILED,
    UNEXPECTED
}
