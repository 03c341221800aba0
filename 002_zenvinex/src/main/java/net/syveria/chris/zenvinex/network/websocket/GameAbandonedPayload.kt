package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

/**
 * Payload for a game that was abandoned.
 */
@Serializable
data class GameAbandonedPayload(
    val reason: String,
    val inactiveHours: Int = 0
)
