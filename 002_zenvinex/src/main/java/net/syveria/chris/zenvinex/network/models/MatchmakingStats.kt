/*
 * Holds serializable per-mode matchmaking counts, each defaulting to zero when absent, plus their
 * sum.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class MatchmakingStats(
    val zenvinex: Int = 0,
    val classic: Int = 0,
    val allerretour: Int = 0
) {
    /**
     * Has no backing field, so kotlinx.serialization neither writes nor reads it; counts 2, 3 and
     * 1 give 6.
     */
    val total: Int get() = zenvinex + classic + allerretour
}
