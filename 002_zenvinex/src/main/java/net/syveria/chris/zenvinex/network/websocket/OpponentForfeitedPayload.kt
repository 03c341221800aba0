/*
 * Decoded opponent-forfeit websocket message.
 */
package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

@Serializable
data class OpponentForfeitedPayload(
    val forfeitingPlayerId: String,
    val forfeitingPlayerName: String,
    val canContinueSolo: Boolean = false,
)
