package net.syveria.chris.zenvinex.playgames

import kotlinx.serialization.Serializable

/**
 * Duel terminé dont le résultat reste à envoyer au serveur (gardé en file en cas d'échec).
 */
@Serializable
data class PendingDuel(
    val gameType: String,
    val isVsBot: Boolean,
    val botLevel: Int,
    val isVictory: Boolean,
    val scoreDifference: Int,
    val wasLosingDuringGame: Boolean,
)
