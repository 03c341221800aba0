/*
 * Serializable player id, row, column and score, with an optional reason that is null when
 * omitted.
 */
package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

@Serializable
data class AutoMovePayload(
    val playerId: String,
    val row: Int,
    val column: Int,
    val score: Int,
    val reason: String? = null
)
