/*
 * Lists a player's unfinished games and lets each one be resumed, deleted or forfeited.
 * GamesScreen keeps the list in a remembered state holder that loadSavedGames fills on first
 * composition and again after every delete or forfeit, and the screen never edits that list
 * itself. Each action runs in the screen's coroutine scope. A delete clears the local save and,
 * when the game has a server id, the server copy; a forfeit tells the server before clearing the
 * local save. SavedGameRow draws one card and shows only the action callbacks it is given.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import net.syveria.chris.zenvinex.database.models.SavedGameMode
import net.syveria.chris.zenvinex.database.models.SavedGameSummary
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.ui.components.localizedElapsedTime
import net.syveria.chris.zenvinex.ui.game.GameCacheUtils
import net.syveria.chris.zenvinex.ui.gameTypeLabel
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.abandon
import zenvinex.composeapp.generated.resources.active_game_score
import zenvinex.composeapp.generated.resources.back
import zenvinex.composeapp.generated.resources.games_delete
import zenvinex.composeapp.generated.resources.games_empty
import zenvinex.composeapp.generated.resources.games_mode_bot
import zenvinex.composeapp.generated.resources.games_mode_multi
import zenvinex.composeapp.generated.resources.games_mode_solo
import zenvinex.composeapp.generated.resources.games_vs
import zenvinex.composeapp.generated.resources.home_games
import zenvinex.composeapp.generated.resources.recovery_move_progress
import zenvinex.composeapp.generated.resources.resume

/**
 * Unfinished games: local saves, games cached on the server and active online games. Each can be
 * resumed; a solo or bot game can be deleted, an online game forfeited.
 */
@Composable
fun GamesScreen(
    onBack: () -> Unit,
    onGameClick: (SavedGameSummary) -> Unit
) {
    // The dependency container or the signed-in player may be missing; in either case the loader
    // receives an empty id.
    val deps = AppDependencies.getOrNull()
    val playerId = deps?.authManager?.getCurrentPlayer()?.id ?: ""
    // Starts empty, so the empty-list message below also shows until the first load fills it; only
    // loadSavedGames receives this holder.
    val savedGames = remember { mutableStateOf<List<SavedGameSummary>>(emptyList()) }
    // Coroutines launched from this scope are cancelled when the screen leaves composition, which
    // can stop a delete or forfeit before its reload runs.
    val scope = rememberCoroutineScope()

    // Keyed on Unit, the initial load runs once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { loadSavedGames(deps, playerId, savedGames) }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(Res.string.back))
            }
            Text(stringResource(Res.string.home_games), fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        if (savedGames.value.isEmpty()) {
            Text(stringResource(Res.string.games_empty), color = Color(0xFF666666), modifier = Modifier.padding(8.dp))
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keys must be unique in a lazy list, so two summaries with the same sessionId would
            // break it. The actions depend on mode: a solo or bot game gets a delete callback, and
            // an online game gets a forfeit callback only when it has a server gameId, so an
            // online game without one can only be resumed.
            items(savedGames.value, key = { it.sessionId }) { game ->
                SavedGameRow(
                    game = game,
                    onResume = { onGameClick(game) },
                    onDelete = if (game.gameMode != SavedGameMode.MULTI) {
                        {
                            // Order matters: the local save goes first, the server copy only when
                            // gameId is set, and the reload last, so the list reflects both
                            // deletions.
                            scope.launch {
                                GameCacheUtils.deleteGame(game.sessionId)
                                if (game.gameId.isNotEmpty()) deleteCachedGame(deps, game)
                                loadSavedGames(deps, playerId, savedGames)
                            }
                        }
                    } else null,
                    onForfeit = if (game.gameMode == SavedGameMode.MULTI && game.gameId.isNotEmpty()) {
                        {
                            scope.launch {
                                // The server is told of the forfeit before the local save is
                                // cleared and the list reloaded.
                                forfeitGame(deps, game)
                                GameCacheUtils.deleteGame(game.sessionId)
                                loadSavedGames(deps, playerId, savedGames)
                            }
                        }
                    } else null
                )
            }
        }
    }
}

/** One unfinished game: type, mode, opponent, progress, score, age, and its actions. */
@Composable
internal fun SavedGameRow(
    game: SavedGameSummary,
    onResume: () -> Unit,
    onDelete: (() -> Unit)? = null,
    onForfeit: (() -> Unit)? = null
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // This when is used as a value, so it must cover every SavedGameMode; a new mode will
            // not compile until it gets a label here.
            val mode = stringResource(
                when (game.gameMode) {
                    SavedGameMode.SOLO -> Res.string.games_mode_solo
                    SavedGameMode.BOT -> Res.string.games_mode_bot
                    SavedGameMode.MULTI -> Res.string.games_mode_multi
                }
            )
            Text("${gameTypeLabel(game.gameType.name)} · $mode", fontWeight = FontWeight.Bold)
            // Games with an empty opponent name skip this line.
            if (game.opponentName.isNotEmpty()) Text(stringResource(Res.string.games_vs, game.opponentName))
            // Progress, preview score and time since the last update share one grey line; for
            // example, move 12 of 40 feeds 12 and 40 into the progress string.
            Text(
                "${stringResource(Res.string.recovery_move_progress, game.currentMove, game.totalMoves)} · " +
                    "${stringResource(Res.string.active_game_score, game.previewScore)} · ${localizedElapsedTime(game.updatedAt)}",
                fontSize = 13.sp,
                color = Color(0xFF666666)
            )
            // Resume is always offered. From GamesScreen at most one of delete and forfeit is
            // non-null, because delete is given only outside MULTI and forfeit only inside it.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = onResume) { Text(stringResource(Res.string.resume)) }
                onDelete?.let { TextButton(onClick = it) { Text(stringResource(Res.string.games_delete)) } }
                onForfeit?.let { TextButton(onClick = it) { Text(stringResource(Res.string.abandon), color = Color(0xFFCC0000)) } }
            }
        }
    }
}
