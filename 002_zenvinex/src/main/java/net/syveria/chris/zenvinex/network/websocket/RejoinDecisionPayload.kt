/*
 * Serializable message pairing a game id with an accepted flag answering a rejoin.
 */
package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

@Serializable
data class RejoinDecisionPayload(
    val gameId: String,
    val accepted: Boolean
)
