/*
 * Holds one immutable snapshot of a classic dice duel against a bot or another player, with
 * scores, turn, dice, score grids, turn timers and pause state for both sides. Each side's score
 * grid starts from its own ClassicGameEngine.createEmptyGrid() call.
 */
package net.syveria.chris.zenvinex.ui.screens

import net.syveria.chris.zenvinex.ui.game.ClassicGameEngine
import net.syveria.chris.zenvinex.ui.game.ClassicScoreGridState

/**
 * Each side's dice and kept flags are parallel five-slot arrays, starting as zeros and false. The
 * generated equals and copy treat these arrays by reference, so a change shows only when new
 * arrays are passed in.
 */
data class ClassicDuelState(
    // Config partie
    val gameId: String = "",
    val isVsBot: Boolean = true,
    val botLevel: Int = 2,

    // Joueurs
    val playerName: String = "Joueur",
    val playerScore: Int = 0,
    val playerPhotoUrl: String? = null,
    val isPlayerTurn: Boolean = true,
    val opponentName: String = "Bot",
    val opponentScore: Int = 0,
    val opponentPhotoUrl: String? = null,

    // Progression
    val moveCount: Int = 1,
    val totalMoves: Int = 28,
    val isGameOver: Boolean = false,

    // Dés
    val playerDice: IntArray = IntArray(5),
    val playerKeptDice: BooleanArray = BooleanArray(5),
    val playerRollCount: Int = 0,
    val opponentDice: IntArray = IntArray(5),
    val opponentKeptDice: BooleanArray = BooleanArray(5),
    val opponentRollCount: Int = 0,

    // Grilles
    val playerGrid: ClassicScoreGridState = ClassicGameEngine.createEmptyGrid(),
    val opponentGrid: ClassicScoreGridState = ClassicGameEngine.createEmptyGrid(),

    // Timers
    val turnTimeRemaining: Int? = null,
    val turnTimeTotal: Int? = null,
    val playerTimeoutCount: Int = 0,
    val opponentTimeoutCount: Int = 0,
    val maxTimeouts: Int = 3,

    // Pause
    val isPaused: Boolean = false,
    val pausedBy: String? = null,
    val playerPausesRemaining: Int = 2,
    val opponentPausesRemaining: Int = 2,
    val resumeRequested: Boolean = false
)
