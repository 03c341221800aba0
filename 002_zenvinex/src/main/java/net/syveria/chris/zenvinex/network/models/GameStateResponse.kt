package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

/**
 * Represents the current state of a game on the server.
 */
@Serializable
data class GameStateResponse(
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
    val colDes: Int,
    val colMon: Int,
    val annBlock: Boolean,
    val cellAnn: Int,
    val moveHistory: String,
    val updatedAt: Long
)
