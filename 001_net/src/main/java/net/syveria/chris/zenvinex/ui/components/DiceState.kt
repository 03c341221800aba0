package net.syveria.chris.zenvinex.ui.components

/**
 * Estado que representa el valor de un dado y si debe ser tirado de nuevo
 */
data class DiceState(
    val value: Int = 0,
    val toReroll: Boolean = false
)
