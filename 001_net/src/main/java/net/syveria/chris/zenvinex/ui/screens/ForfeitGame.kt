package net.syveria.chris.zenvinex.ui.screens

import net.syveria.chris.zenvinex.database.models.SavedGameSummary
import net.syveria.chris.zenvinex.di.AppDependencies

/**
 * Forfeits the given game on the server.
 */
internal suspend fun forfeitGame(deps: AppDependencies?, game: SavedGameSummary) {
    // Does nothing when deps or apiClient is null; the result is ignored.
    deps?.apiClient?.forfeitGame(game.gameId)
}
