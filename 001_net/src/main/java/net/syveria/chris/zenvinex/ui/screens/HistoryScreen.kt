/*
 * Fetches up to 20 games from the game history and shows them from the viewer's side.
 * HistoryScreen holds a three-way state (loading, error, success) that a launched effect sets.
 * Bumping the attempt counter from the retry button restarts that effect, and with it the fetch.
 * HistoryRow turns one game into opponent, score pair, date and a coloured result by working out
 * which of the two player slots is the viewer, and points formats the duel points.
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
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.Game
import net.syveria.chris.zenvinex.ui.gameTypeLabel
import net.syveria.chris.zenvinex.ui.localized
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.back
import zenvinex.composeapp.generated.resources.error_network_unknown
import zenvinex.composeapp.generated.resources.games_vs
import zenvinex.composeapp.generated.resources.history_empty
import zenvinex.composeapp.generated.resources.history_points
import zenvinex.composeapp.generated.resources.history_retry
import zenvinex.composeapp.generated.resources.home_history
import zenvinex.composeapp.generated.resources.result_defeat
import zenvinex.composeapp.generated.resources.result_draw
import zenvinex.composeapp.generated.resources.result_victory

/**
 * Result colours: victory is green and defeat is red, while a draw uses plain gray.
 */
private val WinGreen = Color(0xFF2E7D32)
private val LossRed = Color(0xFFC62828)

/** The last finished duels: mode, opponent, result, duel points and date. */
@Composable
fun HistoryScreen(onBack: () -> Unit, deps: AppDependencies? = AppDependencies.getOrNull()) {
    var state by remember { mutableStateOf<HistoryState>(HistoryState.Loading) }
    // Only the retry button changes this; because it is a key of the effect below, each increment
    // reruns the fetch.
    var attempt by remember { mutableIntStateOf(0) }
    // Null when there are no dependencies or no signed-in player; every row compares against it.
    val myId = remember(deps) { deps?.authManager?.getCurrentPlayer()?.id }

    // A change of deps or attempt cancels any running fetch and starts a new one.
    LaunchedEffect(deps, attempt) {
        // Reset first so that a retry shows the spinner again instead of the old error.
        state = HistoryState.Loading
        // Missing deps or client yields null, which becomes an empty error message. An error
        // without localized text also ends up empty, and both cases show the generic network
        // message below.
        state = when (val r = deps?.apiClient?.getGameHistory(limit = 20)) {
            is ApiResult.Success -> HistoryState.Success(r.data)
            is ApiResult.Error -> HistoryState.Error(r.localized().orEmpty())
            null -> HistoryState.Error("")
        }
    }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(Res.string.back))
            }
            Text(stringResource(Res.string.home_history), fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        when (val s = state) {
            HistoryState.Loading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
            is HistoryState.Error -> {
                Text(s.message.ifEmpty { stringResource(Res.string.error_network_unknown) }, color = MaterialTheme.colorScheme.error)
                TextButton(onClick = { attempt++ }) { Text(stringResource(Res.string.history_retry)) }
            }
            is HistoryState.Success ->
                if (s.games.isEmpty()) Text(stringResource(Res.string.history_empty), color = Color.Gray)
                else LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Game ids key the rows, so they must be unique within the fetched list.
                    items(s.games, key = { it.id }) { game -> HistoryRow(game, myId) }
                }
        }
    }
}

/**
 * Everything is read from the viewer's side. If myId is not player1Id, the viewer is taken as
 * player 2, so names and points swap. A null winnerId is checked first and means a draw; a winner
 * equal to myId is a victory; any other winner is a defeat, which is also what a game the viewer
 * did not play would show.
 */
@Composable
private fun HistoryRow(game: Game, myId: String?) {
    val iAmPlayer1 = game.player1Id == myId
    val opponent = (if (iAmPlayer1) game.player2Username else game.player1Username).orEmpty()
    val (result, colour) = when (game.winnerId) {
        null -> Res.string.result_draw to Color.Gray
        myId -> Res.string.result_victory to WinGreen
        else -> Res.string.result_defeat to LossRed
    }
    val mine = if (iAmPlayer1) game.player1Points else game.player2Points
    val theirs = if (iAmPlayer1) game.player2Points else game.player1Points
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text("${gameTypeLabel(game.gameType)} · ${stringResource(Res.string.games_vs, opponent)}", fontWeight = FontWeight.SemiBold)
                // Points list the viewer's first, then the opponent's; 3.0 prints as 3, 2.5 stays
                // 2.5, and a missing value prints as a dash.
                Text(stringResource(Res.string.history_points, points(mine), points(theirs)), fontSize = 13.sp)
                // Falls back to the creation time when there is no finish time. Keeping 16
                // characters and swapping T for a space turns an ISO-style YYYY-MM-DDTHH:MM:SS
                // stamp into YYYY-MM-DD HH:MM.
                Text((game.finishedAt ?: game.createdAt).take(16).replace('T', ' '), fontSize = 12.sp, color = Color.Gray)
            }
            Text(stringResource(result), color = colour, fontWeight = FontWeight.Bold)
        }
    }
}

/** Duel points without a needless ".0"; none gives a dash. */
private fun points(value: Float?): String =
    value?.let { if (it % 1f == 0f) it.toInt().toString() else it.toString() } ?: "–"
