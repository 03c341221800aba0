/*
 * Builds the saved-games list shown to the player from three sources: recoverable local games, the
 * backend game cache and active server games. Local games always come first. A backend entry is
 * dropped when its id matches a local gameId or sessionId. A server game is dropped when its id
 * matches a local gameId or any backend cache id. A missing dependency container or API client, or
 * a non-success result, leaves that source empty, and the combined list is written to the shared
 * MutableState once, at the end.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.runtime.MutableState
import kotlin.time.Clock
import kotlin.time.Instant
import net.syveria.chris.zenvinex.database.models.SavedGameMode
import net.syveria.chris.zenvinex.database.models.SavedGameSummary
import net.syveria.chris.zenvinex.database.models.SavedGameType
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.Game
import net.syveria.chris.zenvinex.ui.game.GameCacheUtils

/**
 * Loads recoverable local games, backend cached games and active server games, updating the UI list.
 */
internal suspend fun loadSavedGames(
    deps: AppDependencies?,
    currentPlayerId: String,
    savedGames: MutableState<List<SavedGameSummary>>
) {
    // An empty player id is passed as null rather than as an empty string.
    val localGames = GameCacheUtils.getRecoverableGames(playerId = currentPlayerId.ifEmpty { null })
    // Blank gameIds are left out, so an empty id can never match a backend or server entry.
    val localGameIds = localGames.mapNotNull { it.gameId.takeIf { id -> id.isNotEmpty() } }.toSet()
    // Session ids are kept as well, because a backend entry is hidden when its gameId equals
    // either a local gameId or a local sessionId.
    val localSessionIds = localGames.map { it.sessionId }.toSet()

    // Load backend cache
    val backendCacheGames = mutableListOf<SavedGameSummary>()
    // Every backend id is recorded, including those hidden as local duplicates, so the server pass
    // can still skip them.
    val backendGameIds = mutableSetOf<String>()

    deps?.apiClient?.getGameCacheList()?.let { result ->
        if (result is ApiResult.Success) {
            result.data.forEach { cache ->
                backendGameIds.add(cache.gameId)
                if (cache.gameId !in localGameIds && cache.gameId !in localSessionIds) {
                    // Unknown type strings fall back to ZENVINEX and unknown modes to SOLO.
                    backendCacheGames.add(
                        SavedGameSummary(
                            sessionId = cache.gameId,
                            gameType = when (cache.gameType.uppercase()) {
                                "ALLER_RETOUR", "ALLERRETOUR" -> SavedGameType.ALLER_RETOUR
                                "CLASSIC" -> SavedGameType.CLASSIC
                                else -> SavedGameType.ZENVINEX
                            },
                            gameMode = when (cache.gameMode.uppercase()) {
                                "BOT" -> SavedGameMode.BOT
                                "DUEL", "MULTI", "FRIENDS" -> SavedGameMode.MULTI
                                else -> SavedGameMode.SOLO
                            },
                            currentMove = cache.currentMove,
                            totalMoves = cache.totalMoves,
                            previewScore = cache.previewScore,
                            updatedAt = cache.updatedAt,
                            gameId = cache.gameId
                        )
                    )
                }
            }
        }
    }

    // Load server active games
    val serverGames = mutableListOf<SavedGameSummary>()
    // Server games are converted by the extension below, which fills the fields from the current
    // player's side.
    deps?.apiClient?.getActiveGames()?.let { result ->
        if (result is ApiResult.Success) {
            result.data.forEach { game ->
                if (game.id !in localGameIds && game.id !in backendGameIds) {
                    serverGames.add(game.toSavedGameSummary(currentPlayerId))
                }
            }
        }
    }

    // If one call fails, the list still shows the sources that succeeded.
    savedGames.value = localGames + backendCacheGames + serverGames
}

/**
 * Summary of an active server game for the signed-in player: the opponent is the other player,
 * progress counts both players' moves as the duel saves do.
 */
private fun Game.toSavedGameSummary(currentPlayerId: String): SavedGameSummary {
    val type = when (gameType.uppercase()) {
        "ALLER_RETOUR", "ALLERRETOUR" -> SavedGameType.ALLER_RETOUR
        "CLASSIC" -> SavedGameType.CLASSIC
        else -> SavedGameType.ZENVINEX
    }
    // If currentPlayerId matches neither player, the current player is treated as player2, so the
    // opponent fields are filled from player1.
    val isPlayer1 = player1Id == currentPlayerId
    return SavedGameSummary(
        sessionId = id,
        gameType = type,
        gameMode = SavedGameMode.MULTI,
        currentMove = turnNumber,
        totalMoves = when (type) {
            // Totals are fixed per type. For example, a CLASSIC game at turnNumber 10 reads as 10
            // of 28.
            SavedGameType.ZENVINEX -> 140
            SavedGameType.CLASSIC -> 28
            SavedGameType.ALLER_RETOUR -> 84
        },
        previewScore = 0,
        updatedAt = runCatching { Instant.parse(createdAt).toEpochMilliseconds() }
            .getOrElse { Clock.System.now().toEpochMilliseconds() },
        opponentName = (if (isPlayer1) player2Username else player1Username) ?: "",
        playerId = currentPlayerId,
        opponentPlayerId = (if (isPlayer1) player2Id else player1Id) ?: "",
        gameId = id
    )
}
