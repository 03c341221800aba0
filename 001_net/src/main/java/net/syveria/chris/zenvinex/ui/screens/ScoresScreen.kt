/*
 * Shows online score leaderboards chosen by two tab rows, one indexing SCORE_MODES and the other
 * SCORE_SCOPES. An effect keyed on both indices clears the list. It then collects the flow that
 * cachedThenFresh builds from a cache read, an API call picked by scope and a cache write, and
 * each emitted list replaces the shown entries. Tapping a row resolves its grid through
 * scoreDataOf in a coroutine. A non-null result is stored with the player name in detail, which
 * shows ScoreDetailDialog until it is dismissed. BackTitleBar and ScoreRow are internal: the solo
 * scores screen uses both, and the statistics screen uses BackTitleBar.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.cachedThenFresh
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.GameScoreData
import net.syveria.chris.zenvinex.network.models.ScoreLeaderboardEntry
import net.syveria.chris.zenvinex.ui.components.ScoreDetailDialog
import net.syveria.chris.zenvinex.ui.game.GameScoreFormatter
import net.syveria.chris.zenvinex.ui.gameTypeLabel
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.back
import zenvinex.composeapp.generated.resources.home_scores
import zenvinex.composeapp.generated.resources.scores_empty
import zenvinex.composeapp.generated.resources.scores_scope_friends
import zenvinex.composeapp.generated.resources.scores_scope_global
import zenvinex.composeapp.generated.resources.scores_scope_personal

/** The three game types, in the order of the mode tabs. */
internal val SCORE_MODES = listOf("ZENVINEX", "CLASSIC", "ALLER_RETOUR")

/** Scope id (also the cache tab name) and its label. */
private val SCORE_SCOPES: List<Pair<String, StringResource>> = listOf(
    "global" to Res.string.scores_scope_global,
    "personal" to Res.string.scores_scope_personal,
    "friends" to Res.string.scores_scope_friends
)

/**
 * Online score leaderboards: one tab per game type, each with a global, personal and friends
 * scope. A row opens the grid of that score.
 */
@Composable
fun ScoresScreen(
    onBack: () -> Unit,
    deps: AppDependencies? = AppDependencies.getOrNull()
) {
    // Indices into SCORE_MODES and SCORE_SCOPES. Both are keys of the loading effect, so changing
    // either tab reloads the list.
    var mode by remember { mutableStateOf(0) }
    var scope by remember { mutableStateOf(0) }
    // Rows as last emitted for the current mode and scope; an empty list shows the empty text.
    var entries by remember { mutableStateOf<List<ScoreLeaderboardEntry>>(emptyList()) }
    // Grid and player name of the tapped row; a non-null value keeps the dialog open.
    var detail by remember { mutableStateOf<Pair<GameScoreData, String>?>(null) }
    // Row clicks are not suspend functions, so the replay lookup is launched here. This scope is
    // cancelled when the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // A change of mode or scope cancels the running collection and starts a new one, so a late
    // reply for the previous tabs cannot overwrite the new list.
    LaunchedEffect(mode, scope) {
        // Cleared first so the previous tab's rows do not stay visible while loading. Without an
        // API client the list stays empty.
        entries = emptyList()
        val api = deps?.apiClient ?: return@LaunchedEffect
        val cache = deps.apiCacheManager
        // For example, mode 2 and scope 1 give ALLER_RETOUR and personal.
        val gameMode = SCORE_MODES[mode]
        val tab = SCORE_SCOPES[scope].first
        // The cache key uses the lower-cased game type (aller_retour) with the scope id, while the
        // API calls take the upper-case name. Any scope other than personal or friends goes to the
        // global call.
        cachedThenFresh(
            cached = { cache.getScoreLeaderboard(gameMode.lowercase(), tab) },
            fetch = {
                when (tab) {
                    "personal" -> api.getPersonalScoreLeaderboard(gameMode, 50)
                    "friends" -> api.getFriendsScoreLeaderboard(gameMode)
                    else -> api.getScoreLeaderboard(gameMode)
                }
            },
            save = { cache.putScoreLeaderboard(gameMode.lowercase(), tab, it) }
        ).collect { entries = it }
    }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        BackTitleBar(stringResource(Res.string.home_scores), onBack)
        TabRow(selectedTabIndex = mode) {
            SCORE_MODES.forEachIndexed { index, gameMode ->
                Tab(selected = mode == index, onClick = { mode = index }, text = { Text(gameTypeLabel(gameMode)) })
            }
        }
        TabRow(selectedTabIndex = scope) {
            SCORE_SCOPES.forEachIndexed { index, (_, label) ->
                Tab(selected = scope == index, onClick = { scope = index }, text = { Text(stringResource(label)) })
            }
        }
        // The empty text also shows while a load is pending, since entries is cleared at each tab
        // change.
        if (entries.isEmpty()) {
            Text(stringResource(Res.string.scores_empty), color = Color(0xFF666666), modifier = Modifier.padding(8.dp))
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.padding(top = 8.dp)) {
            // Rank is the list position plus one, so it follows the order of the cached or fetched
            // list. playedAt keeps its first ten characters, and a null playedAt gives an empty
            // date that ScoreRow hides.
            itemsIndexed(entries) { index, entry ->
                ScoreRow(
                    rank = index + 1,
                    name = entry.playerName,
                    total = entry.totalScore,
                    date = entry.playedAt?.take(10).orEmpty(),
                    onClick = {
                        coroutineScope.launch {
                            // A null grid opens nothing. Each tap starts its own coroutine, so
                            // after quick taps the last lookup to finish sets the dialog.
                            scoreDataOf(deps, entry)?.let { detail = it to entry.playerName }
                        }
                    }
                )
            }
        }
    }

    // Placed after the Column so the dialog composes over the list; dismissing it clears detail.
    detail?.let { (data, name) ->
        ScoreDetailDialog(scoreData = data, playerName = name, onDismiss = { detail = null })
    }
}

/** The grid of a leaderboard entry: from the entry itself, else from the score's replay. */
private suspend fun scoreDataOf(deps: AppDependencies?, entry: ScoreLeaderboardEntry): GameScoreData? {
    // The embedded JSON is tried first. A parse failure is swallowed by runCatching and falls
    // through to the replay request. The return inside let leaves scoreDataOf itself.
    entry.scoreData?.let { json -> runCatching { GameScoreFormatter.fromJson(json) }.getOrNull()?.let { return it } }
    // A missing client, or any result other than ApiResult.Success, gives null.
    val replay = deps?.apiClient?.getScoreReplay(entry.entryId) as? ApiResult.Success ?: return null
    // The replay's cellScores goes through the same parser; a parse failure gives null.
    return runCatching { GameScoreFormatter.fromJson(replay.data.cellScores) }.getOrNull()
}

/** Back arrow and title at the top of the score and statistics screens. */
@Composable
internal fun BackTitleBar(title: String, onBack: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) {
            // The back label doubles as the icon's content description.
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(Res.string.back))
        }
        Text(title, fontSize = 22.sp, fontWeight = FontWeight.Bold)
    }
}

/** One score of a leaderboard: rank, player, date and total; [badge] is the colour dot of its level when given. */
@Composable
internal fun ScoreRow(rank: Int, name: String, total: Int, date: String, badge: Color? = null, onClick: () -> Unit) {
    // The whole card is the tap target.
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // A fixed 36 dp rank column keeps names lined up from row to row.
            Text("$rank", fontWeight = FontWeight.Bold, modifier = Modifier.width(36.dp))
            // weight(1f) takes the width left over, which pushes the badge and the total to the
            // right end.
            Column(modifier = Modifier.weight(1f)) {
                // An empty name or date is left out instead of leaving a blank line.
                if (name.isNotEmpty()) Text(name, fontWeight = FontWeight.Medium)
                if (date.isNotEmpty()) Text(date, fontSize = 12.sp, color = Color(0xFF666666))
            }
            // Drawn only when a colour is passed: the solo screen passes one, and the online
            // leaderboard does not.
            badge?.let {
                Box(Modifier.padding(end = 8.dp).size(14.dp).clip(CircleShape).background(it).border(1.dp, Color(0xFF999999), CircleShape))
            }
            Text("$total", fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
    }
}
