/*
 * Kotlinx-serializable outcome of a finished game, with both players' points and rating results.
 */
package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input and then become zero or null.
 */
@Serializable
data class GameEndPayload(
    val winnerId: String?,
    val player1Points: Float,
    val player2Points: Float,
    val player1EloChange: Int = 0,
    val player2EloChange: Int = 0,
    val player1ScoreId: String? = null,
    val player2ScoreId: String? = null,
)
