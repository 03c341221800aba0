package net.syveria.chris.zenvinex.database.models

import kotlinx.serialization.Serializable

/**
 * Représente un score local
 */
@Serializable
data class LocalScore(
    val id: Long = 0,
    val total: Int,
    val cellScores: List<Int>,
    val date: String,
    val playerName: String = "",
    val device: String = "",
    val location: String = "",
    // Métadonnées de synchronisation
    val submittedToPlayGames: Boolean = false,
    val fromServer: Boolean = false,
)
