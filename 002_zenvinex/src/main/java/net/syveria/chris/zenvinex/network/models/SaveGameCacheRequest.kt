/*
 * Serializable request body holding one game's state as a JSON string, with move counters and a
 * preview score.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class SaveGameCacheRequest(
    val gameId: String,
    val gameType: String,
    val gameMode: String,
    val stateJson: String,
    val currentMove: Int,
    val totalMoves: Int,
    val previewScore: Int
)
