/*
 * Serializable turn countdown holding remaining and total seconds, plus the current turn as text.
 */
package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

@Serializable
data class TurnTimerPayload(
    val remainingSeconds: Int,
    val totalSeconds: Int,
    val currentTurn: String
)
