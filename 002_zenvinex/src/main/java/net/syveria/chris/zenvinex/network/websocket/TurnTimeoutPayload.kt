package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

/**
 * Payload when a player times out
 */
@Serializable
data class TurnTimeoutPayload(
    val playerId: String,
    val timeoutCount: Int,
    val maxTimeouts: Int
)
