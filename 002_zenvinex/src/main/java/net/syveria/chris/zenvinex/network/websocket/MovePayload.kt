/*
 * Serializable move with row, column and score; dice values and grid scores default to null, so
 * input may leave them out.
 */
package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

@Serializable
data class MovePayload(
    val row: Int,
    val column: Int,
    val score: Int,
    val diceValues: IntArray? = null,
    val gridScores: IntArray? = null
)
