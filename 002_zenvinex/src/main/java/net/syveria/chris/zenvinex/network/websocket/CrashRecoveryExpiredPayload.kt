/*
 * Carries game, crashed-player and winner IDs as a kotlinx-serializable data class.
 */
package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

@Serializable
data class CrashRecoveryExpiredPayload(
    val gameId: String,
    val crashedPlayerId: String,
    val winnerId: String
)
