/*
 * Holds one immutable snapshot of a duel between the player and an opponent, who may be a bot.
 * Both sides have matching fields for name, score, duel points, photo, timeouts, pauses left, five
 * dice with keep flags, roll count and a grid. Turn, timer, pause and move counters are shared by
 * both sides.
 */
package net.syveria.chris.zenvinex.ui.screens

import net.syveria.chris.zenvinex.database.models.GameMode

/**
 * Because this is a data class, copy() reuses the same IntArray and BooleanArray instances, and
 * equals compares arrays by reference. A change to the dice therefore shows up in equals only when
 * new arrays are passed in.
 */
data class DuelState(
    val gameId: String = "",
    val gameType: GameMode = GameMode.ZENVINEX,
    val isVsBot: Boolean = true,
    val botLevel: Int = 2,
    val playerName: String = "Joueur",
    val playerScore: Int = 0,
    val playerDuelPoints: Int = 0,
    val playerPhotoUrl: String? = null,
    val isPlayerTurn: Boolean = true,
    val opponentName: String = "Bot",
    val opponentScore: Int = 0,
    val opponentDuelPoints: Int = 0,
    val opponentPhotoUrl: String? = null,
    val turnTimeRemaining: Int? = null,
    val turnTimeTotal: Int? = null,
    val playerTimeoutCount: Int = 0,
    val opponentTimeoutCount: Int = 0,
    val maxTimeouts: Int = 3,
    val isPaused: Boolean = false,
    val pausedBy: String? = null,
    val playerPausesRemaining: Int = 2,
    val opponentPausesRemaining: Int = 2,
    val resumeRequested: Boolean = false,
    val moveCount: Int = 1,
    val totalMoves: Int = 140,
    val isGameOver: Boolean = false,
    val playerDice: IntArray = IntArray(5),
    val playerKeptDice: BooleanArray = BooleanArray(5),
    val playerRollCount: Int = 0,
    val opponentDice: IntArray = IntArray(5),
    val opponentKeptDice: BooleanArray = BooleanArray(5),
    val opponentRollCount: Int = 0,
    val playerGrid: DuelGridState = createInitialGridState(),
    val opponentGrid: DuelGridState = createInitialGridState()
)
