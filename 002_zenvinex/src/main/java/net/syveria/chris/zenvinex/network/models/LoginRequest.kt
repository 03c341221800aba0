/*
 * kotlinx.serialization model pairing an email and password; neither has a default, so decoding
 * requires both.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest (
    val email: String,
    val password: String
)
