/*
 * Holds a player's account profile, per-mode ratings and preferences as a kotlinx-serializable
 * data class, and derives premium status from the subscription tier.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class Player(
    val id: String,
    val email: String? = null,
    val username: String,
    val googleId: String? = null,
    val photoUrl: String? = null,
    val eloRating: Int = 1500,
    val eloZenvinex: Int = 0,
    val eloClassic: Int = 0,
    val eloAllerretour: Int = 0,
    val subscriptionTier: String? = null,  // null | "MONTHLY" | "YEARLY"
    val createdAt: String? = null,
    val lastLoginAt: String? = null,
    val moveConfirmation: Boolean = true,
    val botDifficulty: String = "MEDIUM"
) {
    /**
     * Only the two exact strings count as premium, so null or any other value, including a
     * lowercase "monthly", gives false.
     */
    val isPremium: Boolean get() = subscriptionTier == "MONTHLY" || subscriptionTier == "YEARLY"
}
