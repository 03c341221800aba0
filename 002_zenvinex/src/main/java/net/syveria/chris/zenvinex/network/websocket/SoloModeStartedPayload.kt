package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

/**
 * Payload when solo mode starts
 */
@Serializable
data class SoloModeStartedPayload(
    val playerId: String,
    val loserEloChange: Int = 0
)
