package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

/**
 * Sent and read by property name, so renaming a field breaks message decoding.
 */
@Serializable
data class RollResultPayload(
    val diceValues: List<Int>, // Les valeurs des dés après la relance
    val rollNumber: Int,       // Le compteur de relances
    val keptDice: List<Boolean> // Les dés considérés comme gardés
)
