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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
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
import net.syveria.chris.zenvinex.network.models.AdminCount
import net.syveria.chris.zenvinex.network.models.AdminStatsResponse
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.ui.components.BarEntry
import net.syveria.chris.zenvinex.ui.components.BarSegment
import net.syveria.chris.zenvinex.ui.components.ChartLegend
import net.syveria.chris.zenvinex.ui.components.MiniBarChart
import net.syveria.chris.zenvinex.ui.gameTypeLabel
import net.syveria.chris.zenvinex.ui.localized
import net.syveria.chris.zenvinex.ui.theme.blueMontant
import net.syveria.chris.zenvinex.ui.theme.greenDescendant
import net.syveria.chris.zenvinex.ui.theme.yellowStats
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.admin_accounts
import zenvinex.composeapp.generated.resources.admin_active
import zenvinex.composeapp.generated.resources.admin_activation
import zenvinex.composeapp.generated.resources.admin_daily_active
import zenvinex.composeapp.generated.resources.admin_daily_games
import zenvinex.composeapp.generated.resources.admin_daily_signups
import zenvinex.composeapp.generated.resources.admin_dormant
import zenvinex.composeapp.generated.resources.admin_expiring
import zenvinex.composeapp.generated.resources.admin_games_in_progress
import zenvinex.composeapp.generated.resources.admin_games_paused
import zenvinex.composeapp.generated.resources.admin_hourly_games
import zenvinex.composeapp.generated.resources.admin_include_testers
import zenvinex.composeapp.generated.resources.admin_invitations
import zenvinex.composeapp.generated.resources.admin_new_accounts
import zenvinex.composeapp.generated.resources.admin_online
import zenvinex.composeapp.generated.resources.admin_period
import zenvinex.composeapp.generated.resources.admin_queue
import zenvinex.composeapp.generated.resources.admin_refresh
import zenvinex.composeapp.generated.resources.admin_retention
import zenvinex.composeapp.generated.resources.admin_section_games
import zenvinex.composeapp.generated.resources.admin_section_live
import zenvinex.composeapp.generated.resources.admin_section_players
import zenvinex.composeapp.generated.resources.admin_section_subscriptions
import zenvinex.composeapp.generated.resources.admin_section_top
import zenvinex.composeapp.generated.resources.admin_subscriptions_active
import zenvinex.composeapp.generated.resources.admin_testers
import zenvinex.composeapp.generated.resources.admin_total
import zenvinex.composeapp.generated.resources.home_admin

/** Admin statistics (the root opens it for admin accounts only); testers can be counted in or left out. */
@Composable
fun AdminScreen(
    onBack: () -> Unit,
    deps: AppDependencies? = AppDependencies.getOrNull()
) {
    var includeTesters by remember { mutableStateOf(false) }
    var reload by remember { mutableStateOf(0) }
    var state by remember { mutableStateOf<AdminState>(AdminState.Loading) }

    LaunchedEffect(includeTesters, reload) {
        state = AdminState.Loading
        val api = deps?.apiClient ?: return@LaunchedEffect
        state = when (val result = api.getAdminStats(includeTesters)) {
            is ApiResult.Success -> AdminState.Success(result.data)
            is ApiResult.Error -> AdminState.Error(result.localized().orEmpty())
        }
    }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        BackTitleBar(stringResource(Res.string.home_admin), onBack)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Switch(checked = includeTesters, onCheckedChange = { includeTesters = it })
            Text(stringResource(Res.string.admin_include_testers), modifier = Modifier.padding(start = 8.dp).weight(1f))
            TextButton(onClick = { reload++ }) { Text(stringResource(Res.string.admin_refresh)) }
        }
        when (val s = state) {
            AdminState.Loading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally).padding(24.dp))
            is AdminState.Error -> Text(s.message, color = Color(0xFFCC0000), modifier = Modifier.padding(8.dp))
            is AdminState.Success -> AdminStatsContent(s.stats)
        }
    }
}

@Composable
private fun AdminStatsContent(stats: AdminStatsResponse) {
    val zenvinex = gameTypeLabel("ZENVINEX")
    val classic = gameTypeLabel("CLASSIC")
    val allerRetour = gameTypeLabel("ALLER_RETOUR")
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()).padding(top = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(stats.generatedAt, fontSize = 12.sp, color = Color(0xFF666666))
        val live = stats.live
        StatsCard(
            stringResource(Res.string.admin_section_live),
            listOf(
                stringResource(Res.string.admin_online) to "${live.onlineNow}",
                stringResource(Res.string.admin_games_in_progress) to "${live.gamesInProgress}",
                stringResource(Res.string.admin_games_paused) to "${live.gamesPaused}",
                stringResource(Res.string.admin_queue) to "${live.matchmakingQueue}",
                stringResource(Res.string.admin_invitations) to "${live.pendingInvitations}"
            ) + live.onlineNames.takeIf { it.isNotEmpty() }?.let { listOf("" to it.joinToString(", ")) }.orEmpty()
        )
        val games = stats.games
        StatsCard(
            stringResource(Res.string.admin_section_games),
            listOf(
                stringResource(Res.string.admin_total) to "${games.total} (${games.totalDistinct})",
                stringResource(Res.string.admin_period) to "${games.today} / ${games.last7} / ${games.last30}"
            ) + counts(games.byGame) + counts(games.byMode) +
                listOf("${games.firstGameDate.orEmpty()} → ${games.lastGameDate.orEmpty()}" to "")
        )
        ChartCard(stringResource(Res.string.admin_daily_games)) {
            MiniBarChart(
                entries = stats.daily.map {
                    BarEntry(it.date.takeLast(2), listOf(BarSegment(it.zenvinex, yellowStats), BarSegment(it.classic, greenDescendant), BarSegment(it.allerRetour, blueMontant)))
                },
                labelEvery = 5
            )
            ChartLegend(listOf(zenvinex to yellowStats, classic to greenDescendant, allerRetour to blueMontant), Modifier.padding(top = 4.dp))
        }
        ChartCard(stringResource(Res.string.admin_daily_active)) {
            MiniBarChart(stats.daily.map { BarEntry(it.date.takeLast(2), listOf(BarSegment(it.activePlayers, greenDescendant))) }, chartHeight = 80.dp, labelEvery = 5)
        }
        ChartCard(stringResource(Res.string.admin_daily_signups)) {
            MiniBarChart(stats.daily.map { BarEntry(it.date.takeLast(2), listOf(BarSegment(it.signups, blueMontant))) }, chartHeight = 80.dp, labelEvery = 5)
        }
        ChartCard(stringResource(Res.string.admin_hourly_games)) {
            MiniBarChart(stats.hourly.map { BarEntry("${it.hour}", listOf(BarSegment(it.games, yellowStats))) }, chartHeight = 80.dp, labelEvery = 3)
        }
        val players = stats.players
        StatsCard(
            stringResource(Res.string.admin_section_players),
            listOf(
                stringResource(Res.string.admin_accounts) to "${players.totalAccounts}",
                stringResource(Res.string.admin_testers) to "${players.testerAccounts}",
                stringResource(Res.string.admin_activation) to "${players.everPlayed} (${oneDecimal(players.activationRate)} %)",
                stringResource(Res.string.admin_active) to "${players.activeToday} / ${players.active7} / ${players.active30}",
                stringResource(Res.string.admin_new_accounts) to "${players.newAccounts7} / ${players.newAccounts30}",
                stringResource(Res.string.admin_dormant) to "${players.dormant30}"
            ) + counts(players.byPlatform)
        )
        val retention = stats.retention
        StatsCard(
            stringResource(Res.string.admin_retention, retention.cohortSize),
            listOf("D1" to "${oneDecimal(retention.d1)} %", "D7" to "${oneDecimal(retention.d7)} %", "D30" to "${oneDecimal(retention.d30)} %")
        )
        StatsCard(stringResource(Res.string.admin_section_top), stats.topPlayers.map { it.username to "${it.gamesPlayed}" })
        val subscriptions = stats.subscriptions
        StatsCard(
            stringResource(Res.string.admin_section_subscriptions),
            listOf(
                stringResource(Res.string.admin_subscriptions_active) to "${subscriptions.active}",
                stringResource(Res.string.admin_expiring) to "${subscriptions.expiring30}"
            ) + counts(subscriptions.byPlan)
        )
    }
}

@Composable
private fun counts(list: List<AdminCount>): List<Pair<String, String>> = list.map { gameTypeLabel(it.key) to "${it.count}" }

private fun oneDecimal(value: Double): String = "${(value * 10).toInt() / 10.0}"

@Composable
private fun ChartCard(title: String, content: @Composable () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(title, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 8.dp))
            content()
        }
    }
}
