/*
 * Tracks five dice, each with a value and a reroll flag, plus the rolls used against a limit
 * (three by default).
 */
package net.syveria.chris.zenvinex.ui.components

data class DiceZoneState(
    val dice: List<DiceState> = List(5) { DiceState() },
    val rollCount: Int = 0,
    val maxRolls: Int = 3
) {
    // Propiedades de conveniencia
    val canRoll: Boolean get() = rollCount < maxRolls
    val hasRolled: Boolean get() = rollCount > 0
    val diceValues: IntArray get() = dice.map { it.value }.toIntArray()
    // Each read builds a new array, and keptDice is always the element-wise inverse of
    // diceToReroll.
    val keptDice: BooleanArray get() = dice.map { !it.toReroll }.toBooleanArray()
    val diceToReroll: BooleanArray get() = dice.map { it.toReroll }.toBooleanArray()
}
