/*
 * Carries one game's score for submission, serialized with kotlinx.serialization; only gameMode,
 * totalScore, moveHistory and playedAt lack defaults.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

/**
 * Defaulted values, such as playMode's "SOLO", are encoded only if the Json instance sets
 * encodeDefaults.
 */
@Serializable
data class SubmitScoreRequest(
    val gameMode: String,
    val totalScore: Int,
    val scoreData: GameScoreData? = null,
    val cellScores: String? = null,
    val columnScores: String? = null,
    val moveHistory: String,
    val deviceInfo: String? = null,
    val location: String? = null,
    val playedAt: String,
    val sessionId: String? = null,
    val playMode: String? = "SOLO",
    val turnLog: String? = null,
    val opponentName: String? = null,
    val opponentScore: Int? = null,
    val gameResult: String? = null,
    val playerColumnPoints: Float? = null,
    val opponentColumnPoints: Float? = null
)
