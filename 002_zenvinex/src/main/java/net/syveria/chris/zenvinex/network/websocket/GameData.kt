package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

// ==================== Data Models ====================

@Serializable
data class GameData(
    val id: String = "",
    val player1Id: String = "",
    val player2Id: String? = null,
    val player1Username: String? = null,
    val player2Username: String? = null,
    val type: String = "DUEL",
    val gameType: String = "ZENVINEX",
    val status: String = "WAITING",
    val currentTurn: String? = null,
    val turnNumber: Int = 0,
    val player1Scores: String? = null,
    val player2Scores: String? = null,
    val player1ColumnScores: String? = null,
    val player2ColumnScores: String? = null,
    val winnerId: String? = null,
    val player1Points: Float? = null,
    val player2Points: Float? = null,
    val privateCode: String? = null,
    val createdAt: String = "",
    val finishedAt: String? = null,
    // Timer fields
    val turnStartedAt: String? = null,
    val lastActivityAt: String? = null,
    val turnTimeoutSeconds: Int = 60,
    val player1Timeouts: Int = 0,
    val player2Timeouts: Int = 0,
    // Pause fields
    val pausedAt: String? = null,
    val pausedBy: String? = null,
    val player1PausesUsed: Int = 0,
    val player2PausesUsed: Int = 0,
    val turnTimeRemaining: Int? = null,
    val resumeRequestedAt: String? = null,
    // Reconnection fields
    val crashedPlayerId: String? = null,
    val crashedAt: String? = null,
    val crashRecoveryDeadline: String? = null,
    // Current turn dice state
    val currentDiceValues: String? = null,
    val currentKeptDice: String? = null,
    val currentRollCount: Int = 0
)
