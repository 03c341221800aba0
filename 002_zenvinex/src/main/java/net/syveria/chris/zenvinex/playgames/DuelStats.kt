package net.syveria.chris.zenvinex.playgames

/**
 * Statistiques de duel du joueur (renvoyées par le serveur), servant à vérifier les achievements.
 */
data class DuelStats(
    val totalDuels: Int = 0,
    val totalWins: Int = 0,
    val currentWinStreak: Int = 0,
    val beatenBotLevels: Set<Int> = emptySet(),
)
