/*
 * Summarises one saved session: its type, mode, move progress, preview score and update time.
 */
package net.syveria.chris.zenvinex.database.models

import kotlinx.serialization.Serializable

/**
 * Defaulted string fields may be left out of the encoded data when decoding.
 */
@Serializable
data class SavedGameSummary(
    val sessionId: String,
    val gameType: SavedGameType,
    val gameMode: SavedGameMode,
    val currentMove: Int,
    val totalMoves: Int,
    val previewScore: Int,
    val updatedAt: Long,
    val opponentName: String = "",
    val playerId: String = "",
    val opponentPlayerId: String = "",
    val gameId: String = ""
)
