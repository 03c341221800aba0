/*
 * Holds a player's name, score, duel points, type and an optional photo URL.
 */
package net.syveria.chris.zenvinex.ui.components

data class DuelPlayerInfo(
    val name: String,
    val score: Int,
    val duelPoints: Int = 0,
    val playerType: PlayerType,
    val photoUrl: String? = null
)
