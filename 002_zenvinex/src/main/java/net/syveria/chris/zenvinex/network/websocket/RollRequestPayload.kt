/*
 * Carries the kept-dice flags and current dice values as a serializable roll request.
 */
package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

/**
 * The annotation lets kotlinx.serialization encode and decode this class.
 */
@Serializable
data class RollRequestPayload(
    val keptDice: List<Boolean>,
    val currentDiceValues: List<Int>
)
