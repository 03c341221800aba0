/*
 * Serializable hour-and-game-count pair, where missing fields decode as zero.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class AdminHourlyPoint(
    val hour: Int = 0,
    val games: Int = 0
)
