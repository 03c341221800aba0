/*
 * Serializable turn history for one game, as a mutable list that starts empty.
 */
package net.syveria.chris.zenvinex.game

import kotlinx.serialization.Serializable

@Serializable
data class GameTurnLog(
    val turns: MutableList<TurnEntry> = mutableListOf()
)
