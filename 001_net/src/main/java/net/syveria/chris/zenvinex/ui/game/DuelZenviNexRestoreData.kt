/*
 * Holds a snapshot of one duel's state for both sides (grid, dice, kept flags, roll count, score),
 * plus whose turn it is, the move count, opponent name, bot level and game id.
 */
package net.syveria.chris.zenvinex.ui.game

import net.syveria.chris.zenvinex.ui.screens.DuelGridState

data class DuelZenviNexRestoreData(
    val playerGrid: DuelGridState,
    val opponentGrid: DuelGridState,
    val playerDice: IntArray,
    val playerKeptDice: BooleanArray,
    val playerRollCount: Int,
    val opponentDice: IntArray,
    val opponentKeptDice: BooleanArray,
    val opponentRollCount: Int,
    val playerScore: Int,
    val opponentScore: Int,
    val isPlayerTurn: Boolean,
    val moveCount: Int,
    val opponentName: String,
    val botLevel: Int,
    val gameId: String,
)
