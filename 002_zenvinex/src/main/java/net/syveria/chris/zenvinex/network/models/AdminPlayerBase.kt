package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

/** User base stats. */
@Serializable
data class AdminPlayerBase(
    val totalAccounts: Int = 0,
    val testerAccounts: Int = 0,
    val everPlayed: Int = 0,
    val activationRate: Double = 0.0,
    val activeToday: Int = 0,
    val active7: Int = 0,
    val active30: Int = 0,
    val newAccounts7: Int = 0,
    val newAccounts30: Int = 0,
    val dormant30: Int = 0,
    val byPlatform: List<AdminCount> = emptyList(),
)
