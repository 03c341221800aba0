/*
 * Pairs a game id with its cached state as raw JSON text; both keys are required when decoding.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class GameCacheDetailResponse(
    val gameId: String,
    val stateJson: String
)
