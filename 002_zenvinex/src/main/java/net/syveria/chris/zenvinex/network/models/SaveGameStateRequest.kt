/*
 * Holds one game session's state, including dice, kept flags, roll count, per-player score lists
 * and a move history string, as a serializable request.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

/**
 * The last five fields have defaults, so input that omits them still decodes.
 */
@Serializable
data class SaveGameStateRequest(
    val sessionId: String,
    val gameType: String,
    val gameMode: String,
    val totalMoves: Int,
    val currentMove: Int,
    val diceValues: List<Int>,
    val keptDice: List<Boolean>,
    val rollCount: Int,
    val playerScores: List<Int>,
    val playerJouee: List<Int>,
    val playerJouable: List<Int>,
    val previewScore: Int,
    val colDes: Int = 0,
    val colMon: Int = 0,
    val annBlock: Boolean = false,
    val cellAnn: Int = -1,
    val moveHistory: String = "[]"
)
