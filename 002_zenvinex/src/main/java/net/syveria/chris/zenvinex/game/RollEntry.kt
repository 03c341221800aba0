package net.syveria.chris.zenvinex.game

import kotlinx.serialization.Serializable

/**
 * Snapshot d'un jet.
 * d = valeurs des dés, k = kept (true = gardé).
 */
@Serializable
data class RollEntry(
    val d: List<Int>,
    val k: List<Boolean>
)
