/*
 * Serializable achievement stats for one game type; gameType is required, while any missing
 * numeric field decodes as zero.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class GameTypeAchievementStats(
    val gameType: String,
    val gamesPlayed: Int = 0,
    val bestScore: Int = 0,
    val maxBonusColumns: Int = 0,
    val maxYamsColumns: Int = 0,
    val maxMoins8AndYamsColumns: Int = 0,
    val maxFilledCells: Int = 0
)
