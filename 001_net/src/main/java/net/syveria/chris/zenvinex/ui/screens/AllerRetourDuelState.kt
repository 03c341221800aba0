/*
 * Holds one immutable snapshot of a dice duel between the player and an opponent, who is either a
 * bot or another participant. Most fields come in pairs, one per side: name, photo, score,
 * timeouts, pauses, five dice with kept flags and a roll count, and a score grid with its played
 * cells. The defaults describe a fresh game against a level-2 bot.
 */
package net.syveria.chris.zenvinex.ui.screens

import net.syveria.chris.zenvinex.ui.game.AllerRetourGameEngine
import net.syveria.chris.zenvinex.ui.game.AllerRetourScoreGridState

/**
 * Being a data class, equals and copy handle the dice arrays by reference, so a new state with
 * changed dice needs new arrays.
 */
data class AllerRetourDuelState(
    val gameId: String = "",
    val isVsBot: Boolean = true,
    val botLevel: Int = 2,
    val playerName: String = "Joueur",
    val playerScore: Int = 0,
    val playerPhotoUrl: String? = null,
    val isPlayerTurn: Boolean = true,
    val opponentName: String = "Bot",
    val opponentScore: Int = 0,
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
    val totalMoves: Int = 84,
    val isGameOver: Boolean = false,
    // Player's dice
    val playerDice: IntArray = IntArray(5),
    val playerKeptDice: BooleanArray = BooleanArray(5),
    val playerRollCount: Int = 0,
    // Opponent's dice
    val opponentDice: IntArray = IntArray(5),
    val opponentKeptDice: BooleanArray = BooleanArray(5),
    val opponentRollCount: Int = 0,
    // Grids and played cells
    val playerGrid: AllerRetourScoreGridState = AllerRetourGameEngine.createEmptyGrid(),
    val playerPlayedCells: Set<Pair<Int, Int>> = emptySet(),
    val opponentGrid: AllerRetourScoreGridState = AllerRetourGameEngine.createEmptyGrid(),
    val opponentPlayedCells: Set<Pair<Int, Int>> = emptySet()
)
