/*
 * Serializable snapshot of admin statistics, grouping live figures, game counts, daily and hourly
 * series, players, retention, top players and subscriptions.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

/**
 * Each property has a default, so decoding accepts JSON that omits any of these keys.
 */
@Serializable
data class AdminStatsResponse(
    val generatedAt: String = "",
    val includesTesters: Boolean = false,
    val live: AdminLiveStats = AdminLiveStats(),
    val games: AdminGameCounts = AdminGameCounts(),
    val daily: List<AdminDailyPoint> = emptyList(),
    val hourly: List<AdminHourlyPoint> = emptyList(),
    val players: AdminPlayerBase = AdminPlayerBase(),
    val retention: AdminRetention = AdminRetention(),
    val topPlayers: List<AdminTopPlayer> = emptyList(),
    val subscriptions: AdminSubscriptions = AdminSubscriptions(),
)
