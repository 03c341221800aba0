/*
 * Holds one day's admin counts for serialization; defaults let any absent JSON field decode as
 * empty or zero.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class AdminDailyPoint(
    val date: String = "",
    val zenvinex: Int = 0,
    val classic: Int = 0,
    val allerRetour: Int = 0,
    val total: Int = 0,
    val activePlayers: Int = 0,
    val signups: Int = 0,
)
