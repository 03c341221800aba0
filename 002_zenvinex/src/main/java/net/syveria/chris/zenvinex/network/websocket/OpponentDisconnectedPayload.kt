/*
 * Decoded opponent-disconnect websocket message.
 */
package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

@Serializable
data class OpponentDisconnectedPayload(
    val crashedPlayerId: String,
    val crashedAt: String? = null,
    val deadline: String,
    val recoveryTimeSeconds: Int,
)
