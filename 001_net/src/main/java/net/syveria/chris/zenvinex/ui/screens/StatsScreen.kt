/*
 * Shows the signed-in player's detailed statistics in one of five tabs. A single effect collects
 * the DetailedStatsResponse flow from cachedThenFresh, so one response serves every tab and
 * switching tabs fetches nothing. The selected index picks both the label and the matching
 * per-type block, which toGameTypeStats copies into a GameTypeStats. Before any data arrives, a
 * default GameTypeStats is shown. Three StatsCard sections then list games, scores and figures,
 * with rates formatted by percent.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.cachedThenFresh
import net.syveria.chris.zenvinex.network.models.DetailedStatsResponse
import net.syveria.chris.zenvinex.network.models.GameTypeDetailedStats
import net.syveria.chris.zenvinex.ui.gameTypeLabel
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.bonus
import zenvinex.composeapp.generated.resources.brelan
import zenvinex.composeapp.generated.resources.carre
import zenvinex.composeapp.generated.resources.full
import zenvinex.composeapp.generated.resources.home_stats
import zenvinex.composeapp.generated.resources.moins8
import zenvinex.composeapp.generated.resources.stats_avg_score
import zenvinex.composeapp.generated.resources.stats_best_score
import zenvinex.composeapp.generated.resources.stats_best_streak
import zenvinex.composeapp.generated.resources.stats_current_streak
import zenvinex.composeapp.generated.resources.stats_finished_games
import zenvinex.composeapp.generated.resources.stats_games_lost
import zenvinex.composeapp.generated.resources.stats_games_played
import zenvinex.composeapp.generated.resources.stats_games_won
import zenvinex.composeapp.generated.resources.stats_section_figures
import zenvinex.composeapp.generated.resources.stats_section_games
import zenvinex.composeapp.generated.resources.stats_section_scores
import zenvinex.composeapp.generated.resources.stats_tab_duel
import zenvinex.composeapp.generated.resources.stats_tab_global
import zenvinex.composeapp.generated.resources.stats_unfinished_games
import zenvinex.composeapp.generated.resources.stats_win_rate
import zenvinex.composeapp.generated.resources.stats_worst_score
import zenvinex.composeapp.generated.resources.suite
import zenvinex.composeapp.generated.resources.yams

/** The detailed statistics of the signed-in player: one tab each for all games, the three game types and duels. */
@Composable
fun StatsScreen(
    onBack: () -> Unit,
    deps: AppDependencies? = AppDependencies.getOrNull()
) {
    // Ranges from 0 to 4 and must stay in step with the order of tabs and of the list that stats
    // picks from.
    var tab by remember { mutableStateOf(0) }
    var detailed by remember { mutableStateOf<DetailedStatsResponse?>(null) }

    // Keyed on Unit, so it runs once each time the screen enters composition.
    LaunchedEffect(Unit) {
        // Without an API client, detailed stays null and the default statistics remain.
        val api = deps?.apiClient ?: return@LaunchedEffect
        val cache = deps.apiCacheManager
        // The arguments, in order, are the cache read, the network fetch and the cache write of
        // the fetched value. Every emitted response replaces detailed.
        cachedThenFresh({ cache.getDetailedStats() }, { api.getDetailedStats() }, { cache.putDetailedStats(it) }).collect {
            detailed = it
        }
    }

    // The order is global, the three game types, then duel; the list in the next statement uses
    // the same order.
    val tabs = listOf(
        stringResource(Res.string.stats_tab_global), gameTypeLabel("ZENVINEX"), gameTypeLabel("CLASSIC"),
        gameTypeLabel("ALLER_RETOUR"), stringResource(Res.string.stats_tab_duel)
    )
    // Converted on each recomposition; the response itself is kept unchanged in detailed.
    val stats = detailed?.let {
        listOf(it.global, it.zenvinex, it.classic, it.allerretour, it.duel)[tab].toGameTypeStats()
    } ?: GameTypeStats()

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        BackTitleBar(stringResource(Res.string.home_stats), onBack)
        // Scrollable so that all five labels stay reachable on a narrow screen; an edge padding of
        // 0 lines the first tab up with the content.
        ScrollableTabRow(selectedTabIndex = tab, edgePadding = 0.dp) {
            tabs.forEachIndexed { index, label ->
                Tab(selected = tab == index, onClick = { tab = index }, text = { Text(label) })
            }
        }
        // The three cards can be taller than the screen, hence the scroll.
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()).padding(top = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // percent truncates toward zero rather than rounding: a winRate of 62.37 becomes
            // 623.7, then 623, then 62.3 %. The finished and unfinished lines show the count
            // followed by its rate.
            StatsCard(
                stringResource(Res.string.stats_section_games),
                listOf(
                    stringResource(Res.string.stats_games_played) to "${stats.gamesPlayed}",
                    stringResource(Res.string.stats_games_won) to "${stats.gamesWon}",
                    stringResource(Res.string.stats_games_lost) to "${stats.gamesLost}",
                    stringResource(Res.string.stats_win_rate) to percent(stats.winRate),
                    stringResource(Res.string.stats_current_streak) to "${stats.currentStreak}",
                    stringResource(Res.string.stats_best_streak) to "${stats.bestStreak}",
                    stringResource(Res.string.stats_finished_games) to "${stats.finishedGames} (${percent(stats.finishedRate)})",
                    stringResource(Res.string.stats_unfinished_games) to "${stats.unfinishedGames} (${percent(stats.unfinishedRate)})"
                )
            )
            // Score values are printed as they come, without formatting.
            StatsCard(
                stringResource(Res.string.stats_section_scores),
                listOf(
                    stringResource(Res.string.stats_avg_score) to "${stats.avgScore}",
                    stringResource(Res.string.stats_best_score) to "${stats.bestScore}",
                    stringResource(Res.string.stats_worst_score) to "${stats.worstScore}"
                )
            )
            // Each figure shows its count and, in brackets, its rate through percent.
            StatsCard(
                stringResource(Res.string.stats_section_figures),
                listOf(
                    stringResource(Res.string.bonus) to "${stats.bonusCount} (${percent(stats.bonusRate)})",
                    stringResource(Res.string.brelan) to "${stats.brelanCount} (${percent(stats.brelanRate)})",
                    stringResource(Res.string.full) to "${stats.fullCount} (${percent(stats.fullRate)})",
                    stringResource(Res.string.suite) to "${stats.suiteCount} (${percent(stats.suiteRate)})",
                    stringResource(Res.string.carre) to "${stats.carreCount} (${percent(stats.carreRate)})",
                    stringResource(Res.string.moins8) to "${stats.moins8Count} (${percent(stats.moins8Rate)})",
                    stringResource(Res.string.yams) to "${stats.yamsCount} (${percent(stats.yamsRate)})"
                )
            )
        }
    }
}

/** A rate as given by the server (already in percent), one decimal. */
private fun percent(rate: Float): String = "${(rate * 10).toInt() / 10.0} %"

/**
 * Arguments are positional, so their order must match the GameTypeStats constructor. Two swapped
 * fields of the same type would still compile and show under the wrong label.
 */
private fun GameTypeDetailedStats.toGameTypeStats() = GameTypeStats(
    gamesPlayed, gamesWon, gamesLost, winRate, avgScore, bestScore, worstScore, currentStreak, bestStreak,
    bonusCount, bonusRate, brelanCount, brelanRate, fullCount, fullRate, suiteCount, suiteRate,
    carreCount, carreRate, moins8Count, moins8Rate, yamsCount, yamsRate,
    finishedGames, unfinishedGames, finishedRate, unfinishedRate
)

/** A titled card of label / value lines. */
@Composable
internal fun StatsCard(title: String, lines: List<Pair<String, String>>) {
    // SpaceBetween puts each label at the left and its value at the right of the line.
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // Lines are drawn in list order, so the caller's list order is the order on screen.
            lines.forEach { (label, value) ->
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(label, color = Color(0xFF666666))
                    Text(value, fontWeight = FontWeight.Medium)
                }
            }
        }
    }
}
