package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

/**
 * Payload to finish a solo game with its final score.
 */
@Serializable
data class FinishSoloPayload(
    val finalScore: Int,
    val columnScores: String
)
