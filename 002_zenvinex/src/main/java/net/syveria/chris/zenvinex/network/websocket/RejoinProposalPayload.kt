/*
 * Serializable rejoin offer naming the game, opponent and game type, with recovery time left in
 * whole seconds.
 */
package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

@Serializable
data class RejoinProposalPayload(
    val gameId: String,
    val opponentName: String,
    val gameType: String,
    val recoverySecondsRemaining: Int
)
