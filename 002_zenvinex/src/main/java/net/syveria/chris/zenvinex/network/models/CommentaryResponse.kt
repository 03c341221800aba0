/*
 * Serializable holder for a status and commentary text, each null when its key is absent.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class CommentaryResponse(
    val status: String? = null,
    val commentary: String? = null
)
