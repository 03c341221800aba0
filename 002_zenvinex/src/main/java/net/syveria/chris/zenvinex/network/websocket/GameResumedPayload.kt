package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

/**
 * Payload del evento de partida reanudada.
 */
@Serializable
data class GameResumedPayload(
    val remainingSeconds: Int,
    val totalSeconds: Int = 0,
    val currentTurn: String? = null // Turno actual
)
