/*
 * Serializable model carrying detailed statistics for each game type, plus a global aggregate.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class DetailedStatsResponse(
    val global: GameTypeDetailedStats,
    val zenvinex: GameTypeDetailedStats,
    val classic: GameTypeDetailedStats,
    val allerretour: GameTypeDetailedStats,
    val duel: GameTypeDetailedStats = GameTypeDetailedStats()
)
