/*
 * Carries a serializable summary of one cached game's progress and preview score.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

/**
 * Each property is serialized under a key matching its own name.
 */
@Serializable
data class GameCacheSummaryResponse(
    val gameId: String,
    val gameType: String,
    val gameMode: String,
    val currentMove: Int,
    val totalMoves: Int,
    val previewScore: Int,
    val updatedAt: Long
)
