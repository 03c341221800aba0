/*
 * Serializable opponent move holding row, column, score and dice values, which default to null.
 */
package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

@Serializable
data class OpponentMovePayload(val row: Int, val column: Int, val score: Int, val diceValues: IntArray? = null)
