/*
 * Serializable body holding one required username string, with no defaults or other fields.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class UpdateProfileRequest(
    val username: String
)
