/*
 * Groups turn data: current player, roll and move counts, dice sum and an optional timer.
 */
package net.syveria.chris.zenvinex.ui.components

data class DuelCenterInfo(
    val currentPlayerName: String,
    val isPlayerTurn: Boolean,
    val rollCount: Int,
    val moveCount: Int,
    val totalMoves: Int,
    val diceSum: Int = 0, // suma de dados
    val timerSeconds: Int? = null
)
