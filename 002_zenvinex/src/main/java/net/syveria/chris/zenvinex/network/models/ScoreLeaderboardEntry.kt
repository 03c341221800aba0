/*
 * Leaderboard score row decoded with kotlinx.serialization, where every field has a default so
 * JSON that omits a field still decodes.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ScoreLeaderboardEntry(
    @SerialName("scoreId")
    val scoreId: String? = null,
    val id: String? = null,
    val playerId: String = "",
    @SerialName("playerName")
    val playerName: String = "Unknown",
    val photoUrl: String? = null,
    val totalScore: Int = 0,
    val gameMode: String = "",
    val playedAt: String? = null,
    val scoreData: String? = null
) {
    /**
     * Uses scoreId, falls back to id, then to an empty string; it has no backing field, so it is
     * not serialized.
     */
    val entryId: String get() = scoreId ?: id ?: ""
}
