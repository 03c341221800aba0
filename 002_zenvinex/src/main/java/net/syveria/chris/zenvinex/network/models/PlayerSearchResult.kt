/*
 * One player search hit for kotlinx.serialization, exposing its friendship status string as
 * boolean checks.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class PlayerSearchResult(
    val playerId: String = "",
    val username: String = "",
    val eloRating: Int = 1000,
    /** "NONE" | "FRIEND" | "PENDING_SENT" | "PENDING_RECEIVED" */
    val friendshipStatus: String = "NONE"
) {
    /**
     * These are exact, case-sensitive matches, so any status outside the four listed values makes
     * all four checks false.
     */
    val isNone: Boolean get() = friendshipStatus == "NONE"
    val isFriend: Boolean get() = friendshipStatus == "FRIEND"
    val isPendingSent: Boolean get() = friendshipStatus == "PENDING_SENT"
    val isPendingReceived: Boolean get() = friendshipStatus == "PENDING_RECEIVED"
}
