package net.syveria.chris.zenvinex.database

import net.syveria.chris.zenvinex.database.models.SavedGameMode
import net.syveria.chris.zenvinex.database.models.SavedGameState
import net.syveria.chris.zenvinex.database.models.SavedGameType

/**
 * Extension function pour créer et sauvegarder un nouveau jeu
 */
fun GameCacheManager.createAndSaveGame(
    sessionId: String,
    gameType: SavedGameType,
    gameMode: SavedGameMode,
): SavedGameState {
    val game =
        SavedGameState.createNew(
            sessionId = sessionId,
            gameType = gameType,
            gameMode = gameMode,
        )

    // The same instance passed to saveGame is returned, so the caller holds exactly the object
    // just stored.
    saveGame(game)
    return game
}
