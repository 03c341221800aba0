package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

/**
 * Payload for turn changed message
 */
@Serializable
data class TurnChangedPayload(
    val currentTurn: String,
    val turnNumber: Int = 0
)
