package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

/**
 * Error body of a non-2xx answer; ApiClient shows `error`, else `message`.
 */
@Serializable
data class ErrorResponse(
    val error: String? = null,
    val message: String? = null
)
