package net.syveria.chris.zenvinex.ui

import net.syveria.chris.zenvinex.database.GameCacheManager

/**
 * Supprime les anciennes parties du cache de jeux.
 */
suspend fun cleanupOldGamesOnStart() {
    // Runs the cleanup on the shared GameCacheManager instance.
    GameCacheManager.getInstance().cleanupOldGames()
}
