/*
 * Serializable record of one player's scored game, with per-cell and per-column scores carried as
 * strings.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding tolerates missing fields; only columnScores can be null.
 */
@Serializable
data class ScoreReplayResponse(
    val id: String = "",
    val playerId: String = "",
    val playerName: String = "",
    val gameMode: String = "",
    val totalScore: Int = 0,
    val cellScores: String = "",
    val columnScores: String? = null,
    val playedAt: String = ""
)
