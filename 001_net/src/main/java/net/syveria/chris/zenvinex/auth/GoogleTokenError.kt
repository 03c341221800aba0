/*
 * Serializable error body mapping the "error" and "error_description" JSON fields; either may be
 * absent and then stays null.
 */
package net.syveria.chris.zenvinex.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class GoogleTokenError(
    val error: String? = null,
    @SerialName("error_description") val errorDescription: String? = null
)
