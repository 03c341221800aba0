package net.syveria.chris.zenvinex.playgames

/**
 * Résultat d'un duel en ligne, servant à vérifier les achievements.
 */
data class DuelResult(
    val isVictory: Boolean,
    val isVsBot: Boolean,
    val botLevel: Int = -1,
    val scoreDifference: Int = 0,
    val wasLosingDuringGame: Boolean = false,
)
