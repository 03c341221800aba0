/*
 * Holds a score submission result decoded with kotlinx.serialization; only success and message
 * must be present.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

/**
 * Fields with null defaults are optional, so responses lacking rank or level data still decode.
 */
@Serializable
data class SubmitScoreResponse(
    val success: Boolean,
    val message: String,
    val globalRank: Int? = null,
    val personalRank: Int? = null,
    val newLevel: Int? = null,
    val previousLevel: Int? = null,
    val levelName: String? = null,
    val scoreId: String? = null
)
