package net.syveria.chris.zenvinex.ui.screens

import net.syveria.chris.zenvinex.database.models.SavedGameSummary
import net.syveria.chris.zenvinex.di.AppDependencies

/**
 * Deletes a saved game from the backend cache.
 */
internal suspend fun deleteCachedGame(deps: AppDependencies?, game: SavedGameSummary) {
    // Does nothing when deps or apiClient is null; the result is ignored.
    deps?.apiClient?.deleteGameCache(game.gameId)
}
