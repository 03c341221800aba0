/*
 * Serializable opponent roll with dice values, roll number and kept dice, which default to empty.
 */
package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

@Serializable
data class OpponentRollPayload(
    val diceValues: IntArray,
    val rollNumber: Int,
    val keptDice: IntArray = intArrayOf()
)
