package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

/**
 * Payload del evento de partida pausada.
 */
@Serializable
data class GamePausedPayload(
    val reason: String? = null,
    val pausedAt: String? = null,
    val pausedBy: String,
    val pausesRemaining: Int = 0 // Pausas restantes
)
