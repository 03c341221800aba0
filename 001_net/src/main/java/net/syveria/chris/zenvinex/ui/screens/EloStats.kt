/*
 * Groups four rating values: global defaults to 1500, the others to 0.
 */
package net.syveria.chris.zenvinex.ui.screens

data class EloStats(
    val eloGlobal:      Int = 1500,
    val eloZenvinex:      Int = 0,
    val eloClassic:     Int = 0,
    val eloAllerretour: Int = 0,
)
