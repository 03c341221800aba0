/*
 * Holds a user's subscription status and daily duel limits; when decoding omits a field,
 * kotlinx.serialization fills in the default shown here.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

/**
 * These defaults form an inactive account that still has 3 of 3 daily duels and a bot level up to
 * 4.
 */
@Serializable
data class SubscriptionDetails(
    val isActive: Boolean = false,
    val statusType: String = "NONE",
    val isFounderEligible: Boolean = false,
    val freePeriodEnd: Long = 0L,
    val isFreePeriod: Boolean = false,
    val freePeriodEndFormatted: String = "30/06/2027",
    val dailyDuelsRemaining: Int = 3,
    val dailyDuelsMax: Int = 3,
    val canPlayDuel: Boolean = true,
    val canPlayFriends: Boolean = true,
    val maxBotLevel: Int = 4
)
