package net.syveria.chris.zenvinex.game

/**
 * Snapshot of the duel state fields that are common to both players,
 * so shared UI code can read them from one place.
 */
data class DuelCommonData(
    val gameId: String,
    val isVsBot: Boolean,
    val botLevel: Int,
    val playerName: String,
    val playerPhotoUrl: String?,
    val opponentName: String,
    val opponentPhotoUrl: String?,
    val playerScore: Int,
    val opponentScore: Int,
    val playerDice: IntArray,
    val playerKeptDice: BooleanArray,
    val playerRollCount: Int,
    val opponentDice: IntArray,
    val opponentKeptDice: BooleanArray,
    val opponentRollCount: Int,
    val isPlayerTurn: Boolean,
    val moveCount: Int,
    val totalMoves: Int,
    val isGameOver: Boolean,
    val turnTimeRemaining: Int?,
    val turnTimeTotal: Int?,
    val playerTimeoutCount: Int,
    val opponentTimeoutCount: Int,
    val maxTimeouts: Int,
    val isPaused: Boolean = false,
    val pausedBy: String? = null,
    val playerPausesRemaining: Int = 2,
    val opponentPausesRemaining: Int = 2,
    val resumeRequested: Boolean = false
)
