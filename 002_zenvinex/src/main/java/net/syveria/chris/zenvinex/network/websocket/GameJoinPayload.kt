/*
 * Kotlinx-serializable player id and token; neither field has a default, so decoding requires
 * both.
 */
package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

@Serializable
data class GameJoinPayload(
    val playerId: String,
    val token: String,
)
