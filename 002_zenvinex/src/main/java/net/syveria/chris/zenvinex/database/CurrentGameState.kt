/*
 * Holds a snapshot of a game in progress as read-only fields that kotlinx.serialization can encode
 * and decode.
 */
package net.syveria.chris.zenvinex.database

import kotlinx.serialization.Serializable

/**
 * Equality and copy() compare or copy all ten properties, so lists are compared by content.
 */
@Serializable
data class CurrentGameState(
    val cellScores: List<Int>,
    val cellJouable: List<Int>,
    val cellJouee: List<Int>,
    val diceValues: List<Int>,
    val currentMove: Int,
    val rollCount: Int,
    val annBlock: Boolean,
    val colDes: Int,
    val colMon: Int,
    val cellAnn: Int
)
