/*
 * The outcome of an auth call is either the player on success or an error with an optional message
 * and code.
 */
package net.syveria.chris.zenvinex.auth

import net.syveria.chris.zenvinex.network.models.Player

sealed class AuthResult {
    data class Success(val player: Player) : AuthResult()
    data class Error(
        val message: String? = null,
        val code: AuthErrorCode? = null
    ) : AuthResult()
}
