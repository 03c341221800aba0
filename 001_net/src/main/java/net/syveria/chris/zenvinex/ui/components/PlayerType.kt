/*
 * Models a player as local, online with an optional photo URL, or a bot with a level.
 */
package net.syveria.chris.zenvinex.ui.components

sealed class PlayerType {
    data object Local : PlayerType()
    data class Online(val photoUrl: String?) : PlayerType()
    data class Bot(val level: Int) : PlayerType()
}
