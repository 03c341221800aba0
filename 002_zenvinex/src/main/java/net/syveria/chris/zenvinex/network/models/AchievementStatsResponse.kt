/*
 * Decodes a list of GameTypeAchievementStats, which stays empty when the payload omits stats.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class AchievementStatsResponse(
    val stats: List<GameTypeAchievementStats> = emptyList()
)
