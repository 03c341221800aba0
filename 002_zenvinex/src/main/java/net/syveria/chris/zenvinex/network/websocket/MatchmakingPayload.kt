/*
 * Serializable matchmaking request holding a player id, token, one game type and a list of game
 * types.
 */
package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

@Serializable
data class MatchmakingPayload(
    val playerId: String,
    val token: String,
    val gameType: String,
    val gameTypes: List<String>
)
