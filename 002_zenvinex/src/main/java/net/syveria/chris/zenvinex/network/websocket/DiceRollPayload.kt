package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

/** Payload describing a dice roll */
@Serializable
data class DiceRollPayload(
    val diceValues: IntArray,
    val rollNumber: Int,
    val keptDice: IntArray       // indices of kept dice
) {
    /**
     * Example: kept flags true, false, true, false, false become keptDice 0, 2; when no die is
     * kept, keptDice is empty.
     */
    companion object {
        /** Builds a payload from one kept flag per die, storing the indices of the kept ones. */
        fun fromBooleanKept(
            diceValues: IntArray,
            rollNumber: Int,
            kept: BooleanArray
        ): DiceRollPayload = DiceRollPayload(
            diceValues = diceValues,
            rollNumber = rollNumber,
            keptDice   = kept.toList().mapIndexedNotNull { index, isKept -> if (isKept) index else null }.toIntArray()
        )
    }
}
