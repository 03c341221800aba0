package net.syveria.chris.zenvinex.database

import com.russhwolf.settings.Settings
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlin.time.Clock
import net.syveria.chris.zenvinex.database.models.SavedGameMode
import net.syveria.chris.zenvinex.database.models.SavedGameState
import net.syveria.chris.zenvinex.database.models.SavedGameSummary
import net.syveria.chris.zenvinex.database.models.SavedGameType

/**
 * Gestor de caché local para partidas guardadas usando multiplatform-settings.
 * 
 * Garantiza persistencia de:
 * - máximo 2 partidas del mismo tipo + modo (singleplayer/multiplayer)
 * 
 * Almacena cada partida individualmente con su SessionId como sufijo.
 */
class GameCacheManager(
    private val settings: Settings = Settings(),
    private val clock: Clock = Clock.System
) {
    companion object {
        private const val SAVED_GAMES_INDEX_KEY = "saved_games_index"
        private const val SAVED_GAME_PREFIX = "saved_game_"
        private const val LEGACY_SAVED_GAMES_KEY = "saved_games_list"
        const val MAX_PER_TYPE_AND_MODE = 2
        
        private var instance: GameCacheManager? = null
        
        fun getInstance(settings: Settings = Settings()): GameCacheManager {
            // Only the first call's settings are used. Later calls return the same instance.
            return instance ?: GameCacheManager(settings).also { instance = it }
        }
    }
    
    private val json = Json {
        // Stored JSON with fields the model does not know still decodes. Defaults are written so
        // every field is present.
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
    
    fun getAllSavedGames(): List<SavedGameState> {
        migrateLegacyIfNeeded()
        val index = getIndex()
        if (index.isEmpty()) return emptyList()
        
        // Results follow index order, not updatedAt. Ids whose game is missing or undecodable are
        // skipped.
        return index.mapNotNull { sessionId -> readGame(sessionId) }
    }
    
    fun getGame(sessionId: String): SavedGameState? {
        migrateLegacyIfNeeded()
        return readGame(sessionId)
    }
    
    /**
     * Guarda una partida aplicando las reglas de negocio:
     * - máximo 2 partidas del mismo tipo y modo (por jugador)
     * - la partida actualizada pasa a posición más reciente
     * - si se excede el límite, se elimina la más antigua
     * 
     * Cada partida se guarda individualmente.
     */
    fun saveGame(game: SavedGameState) {
        migrateLegacyIfNeeded()
        val currentTime = clock.now().toEpochMilliseconds()
        // The stored updatedAt always comes from the clock. Any value passed in is discarded.
        val updatedGame = game.copy(updatedAt = currentTime)
        
        val index = getIndex().toMutableList()
        
        // An existing game keeps its place in the index. Recency comes only from updatedAt, which
        // is refreshed above.
        val alreadyExists = index.contains(game.sessionId)
        if (!alreadyExists) {
            // Buscar partidas del mismo tipo y modo (y del mismo jugador si aplica)
            val allGames = index.mapNotNull { readGame(it) }
            val sameTypeAndMode = allGames.filter { existingGame ->
                val sameTypeMode = existingGame.gameType == game.gameType && 
                                  existingGame.gameMode == game.gameMode
                
                // With an empty playerId, the limit counts games of any player with the same type
                // and mode.
                if (game.playerId.isNotEmpty()) {
                    sameTypeMode && existingGame.playerId == game.playerId
                } else {
                    sameTypeMode
                }
            }
            
            // Si ya hay 2 partidas del mismo tipo y modo, eliminar la más antigua
            if (sameTypeAndMode.size >= MAX_PER_TYPE_AND_MODE) {
                val oldestGame = sameTypeAndMode.minByOrNull { it.updatedAt }
                if (oldestGame != null) {
                    removeGameKey(oldestGame.sessionId)
                    index.remove(oldestGame.sessionId)
                }
            }
            
            // Agregar partida al índice
            index.add(game.sessionId)
        }
        
        // Persistir su key y el índice
        writeGame(updatedGame)
        // writeGame swallows failures, so the id can be indexed without a stored game. readGame
        // then returns null for it, and cleanupOldGames drops it from the index.
        saveIndex(index)
    }
    
    fun deleteGame(sessionId: String) {
        val index = getIndex().toMutableList()
        // Unknown ids change nothing, and the game key is left untouched.
        if (index.remove(sessionId)) {
            removeGameKey(sessionId)
            saveIndex(index)
        }
    }
    
    fun getRecoverableGames(playerId: String? = null): List<SavedGameState> {
        return getAllSavedGames()
            .filter { game ->
                when {
                    // A null or empty playerId returns only games saved without a player.
                    playerId.isNullOrEmpty() -> game.playerId.isEmpty()
                    else -> game.playerId == playerId || 
                        (game.gameMode == SavedGameMode.MULTI && game.opponentPlayerId == playerId)
                }
            }
            .sortedByDescending { it.updatedAt }
    }
    
    fun getSavedGameSummaries(playerId: String? = null): List<SavedGameSummary> {
        return getRecoverableGames(playerId).map { game ->
            SavedGameSummary(
                sessionId = game.sessionId,
                gameType = game.gameType,
                gameMode = game.gameMode,
                currentMove = game.currentMove,
                totalMoves = game.totalMoves,
                previewScore = game.previewScore,
                updatedAt = game.updatedAt,
                opponentName = game.opponentName,
                playerId = game.playerId,
                opponentPlayerId = game.opponentPlayerId,
                gameId = game.gameId
            )
        }
    }
    
    /**
     * Elimina las entradas ilegibles y los juegos Multi más viejos que maxAgeMs,
     * sin afectar los juegos Solo.
     */
    fun cleanupOldGames(maxAgeMs: Long = 24 * 60 * 60 * 1000L) {
        val currentTime = clock.now().toEpochMilliseconds()
        val index = getIndex().toMutableList()
        val toRemove = mutableListOf<String>()
        
        for (sessionId in index) {
            val game = readGame(sessionId)
            if (game == null) {
                toRemove.add(sessionId)
            } else if (game.gameMode == SavedGameMode.MULTI && (currentTime - game.updatedAt) >= maxAgeMs) {
                toRemove.add(sessionId)
            }
        }
        
        if (toRemove.isNotEmpty()) {
            for (sessionId in toRemove) {
                removeGameKey(sessionId)
                index.remove(sessionId)
            }
            saveIndex(index)
        }
    }
    
    /**
     * Obtiene el índice de sessionIds guardados
     */
    private fun getIndex(): List<String> {
        val indexStr = settings.getStringOrNull(SAVED_GAMES_INDEX_KEY) ?: return emptyList()
        if (indexStr.isBlank()) return emptyList()
        return indexStr.split(",").filter { it.isNotEmpty() }
    }
    
    /**
     * Guarda el índice de sessionIds
     */
    private fun saveIndex(sessionIds: List<String>) {
        // An empty list removes the key instead of storing an empty string. getIndex treats both
        // cases as no games.
        if (sessionIds.isEmpty()) {
            settings.remove(SAVED_GAMES_INDEX_KEY)
        } else {
            // Ids are joined with commas and split on commas when read. A sessionId containing a
            // comma would come back as separate entries.
            settings.putString(SAVED_GAMES_INDEX_KEY, sessionIds.joinToString(","))
        }
    }
    
    /**
     * Lee un juego individual almacenado por su sessionId
     */
    private fun readGame(sessionId: String): SavedGameState? {
        val gameJson = settings.getStringOrNull("$SAVED_GAME_PREFIX$sessionId") ?: return null
        return try {
            json.decodeFromString<SavedGameState>(gameJson)
        } catch (e: Exception) {
            null
        }
    }
    
    /**
     * Escribe un juego individual por su sessionId
     */
    private fun writeGame(game: SavedGameState) {
        try {
            settings.putString("${SAVED_GAME_PREFIX}${game.sessionId}", json.encodeToString(game))
        } catch (e: Exception) {
            // Si falla serializar/escribir, continuar
        }
    }
    
    /**
     * Elimina el key de un juego por su sessionId
     */
    private fun removeGameKey(sessionId: String) {
        settings.remove("$SAVED_GAME_PREFIX$sessionId")
    }
    
    /**
     * Migra legacy lista a formato por partida si encuentra la estructura antigua
     */
    private fun migrateLegacyIfNeeded() {
        // The migrated ids overwrite any existing index instead of merging with it. The legacy key
        // is removed afterwards, so this runs at most once per stored list.
        val legacyJson = settings.getStringOrNull(LEGACY_SAVED_GAMES_KEY) ?: return
        
        val legacyGames = try {
            json.decodeFromString<List<SavedGameState>>(legacyJson)
        } catch (e: Exception) {
            // Si no se puede deserializar legacy, limpiarlo
            settings.remove(LEGACY_SAVED_GAMES_KEY)
            return
        }
        
        // Migrar cada juego a su key individual
        val sessionIds = mutableListOf<String>()
        for (game in legacyGames) {
            writeGame(game)
            sessionIds.add(game.sessionId)
        }
        
        // Guardar índice migrado
        saveIndex(sessionIds)
        
        // Limpiar antigua estructura legacy
        settings.remove(LEGACY_SAVED_GAMES_KEY)
    }
    
    /**
     * Devuelve la partida con menor prioridad de modo y, a igual prioridad, la más antigua
     */
    private fun findLowestPriorityGame(games: List<SavedGameState>): SavedGameState? {
        return games.minWithOrNull(
            compareBy<SavedGameState> { it.gameMode.priority }
                .thenBy { it.updatedAt }
        )
    }
}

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
