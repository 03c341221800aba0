/*
 * One serializable turn record holding the turn number, its rolls and the chosen move.
 */
package net.syveria.chris.zenvinex.game

import kotlinx.serialization.Serializable

@Serializable
data class TurnEntry(
    val t: Int,
    val r: List<RollEntry>,
    val m: MoveEntry
)
