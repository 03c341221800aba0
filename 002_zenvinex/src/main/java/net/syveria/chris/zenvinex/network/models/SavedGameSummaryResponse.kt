/*
 * Serializable summary of one saved game session, including move progress, preview score and
 * last-update time.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails whenever any field is missing.
 */
@Serializable
data class SavedGameSummaryResponse(
    val sessionId: String,
    val gameType: String,
    val gameMode: String,
    val currentMove: Int,
    val totalMoves: Int,
    val previewScore: Int,
    val updatedAt: Long
)
