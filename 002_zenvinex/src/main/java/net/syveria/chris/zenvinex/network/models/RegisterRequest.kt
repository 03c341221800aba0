package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

/**
 * Network models for API communication
 */

@Serializable
data class RegisterRequest(
    val email: String,
    val username: String,
    val password: String
)
