package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

/**
 * Response model for duel stats endpoint
 */
@Serializable
data class DuelStatsResponse(
    val totalDuels: Int = 0,
    val totalWins: Int = 0,
    val currentWinStreak: Int = 0,
    val beatenBotLevels: List<Int> = emptyList(),
)
