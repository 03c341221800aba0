/*
 * Holds one game record that kotlinx.serialization can decode, and derives type and status flags
 * from its raw strings.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

/**
 * Only id lacks a default, so input that gives just an id still decodes, as a finished duel.
 */
@Serializable
data class Game(
    val id: String,
    val type: String = "DUEL",           // DUEL or FRIENDS
    val gameType: String = "ZENVINEX",
    val status: String = "FINISHED",     // WAITING, IN_PROGRESS, FINISHED
    val player1Id: String = "",
    val player2Id: String? = null,
    val player1Username: String? = null,
    val player2Username: String? = null,
    val player1Scores: String? = null,
    val player2Scores: String? = null,
    val player1ColumnScores: String? = null,
    val player2ColumnScores: String? = null,
    val player1Points: Float? = null,
    val player2Points: Float? = null,
    val currentTurn: String? = null,
    val turnNumber: Int = 0,
    val winnerId: String? = null,
    val privateCode: String? = null,
    val pausedBy: String? = null,
    val pausedAt: String? = null,
    val createdAt: String = "",
    val finishedAt: String? = null,
    val turnTimeoutSeconds: Int = 0,
    val crashedPlayerId: String? = null
) {
    /**
     * The flags have no backing field and are not serialized; the match is exact and
     * case-sensitive, so an unlisted value makes every flag false.
     */
    val isDuel: Boolean get() = type == "DUEL"
    val isFriends: Boolean get() = type == "FRIENDS"
    val isWaiting: Boolean get() = status == "WAITING"
    val isInProgress: Boolean get() = status == "IN_PROGRESS"
    /**
     * True by default, since status falls back to "FINISHED".
     */
    val isCompleted: Boolean get() = status == "FINISHED"
}
