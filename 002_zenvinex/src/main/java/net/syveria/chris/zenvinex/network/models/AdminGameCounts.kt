/*
 * Holds game-count statistics: overall totals, counts for today and the last 7 and 30 days,
 * per-game and per-mode breakdowns, and first and last game dates.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding leaves missing counts at zero, missing lists empty and
 * missing dates null.
 */
@Serializable
data class AdminGameCounts(
    val total: Int = 0,
    val totalDistinct: Int = 0,
    val today: Int = 0,
    val last7: Int = 0,
    val last30: Int = 0,
    val byGame: List<AdminCount> = emptyList(),
    val byGameToday: List<AdminCount> = emptyList(),
    val byMode: List<AdminCount> = emptyList(),
    val firstGameDate: String? = null,
    val lastGameDate: String? = null
)
