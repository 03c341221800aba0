/*
 * Serializable request body with a required type and an optional gameType that defaults to null.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class CreateGameRequest(
    val type: String,
    val gameType: String? = null
)
