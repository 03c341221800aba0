/*
 * Serializable message envelope pairing a type string with a string payload, which defaults to
 * empty.
 */
package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

@Serializable
data class WsMessage(
    val type: String,
    val payload: String = ""
)
