/*
 * Serializable model pairing a token string with a Player value.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val token: String,
    val player: Player
)
