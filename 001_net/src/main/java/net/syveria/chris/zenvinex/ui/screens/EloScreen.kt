/*
 * Shows the signed-in player's ELO values and a ranking list, each filled by its own flow that
 * starts from the cache and is refreshed from the API. The two LaunchedEffect blocks run
 * independently and write into separate remembered states; the layout below only reads them, so
 * either part can appear before the other. Without AppDependencies both effects return at once and
 * the screen keeps its empty placeholder.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.Text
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
import net.syveria.chris.zenvinex.network.cachedThenFresh
import net.syveria.chris.zenvinex.network.models.PlayerStats
import net.syveria.chris.zenvinex.ui.gameTypeLabel
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.elo_ranking
import zenvinex.composeapp.generated.resources.elo_record
import zenvinex.composeapp.generated.resources.home_elo
import zenvinex.composeapp.generated.resources.scores_empty
import zenvinex.composeapp.generated.resources.stats_tab_global

/** The signed-in player's ELO (global and per game type), then the ELO ranking of all players. */
@Composable
fun EloScreen(
    onBack: () -> Unit,
    deps: AppDependencies? = AppDependencies.getOrNull()
) {
    // Null until the first profile value arrives; the ELO card is skipped while it is null.
    var elo by remember { mutableStateOf<EloStats?>(null) }
    var ranking by remember { mutableStateOf<List<PlayerStats>>(emptyList()) }

    // Keyed on Unit, so it runs once while the screen stays composed; a different deps argument
    // passed later does not restart it.
    LaunchedEffect(Unit) {
        val api = deps?.apiClient ?: return@LaunchedEffect
        val cache = deps.apiCacheManager
        // cachedThenFresh gets a cache read, the API call and a cache write; each profile value
        // the flow emits replaces elo, so a newer emission overwrites what an earlier one showed.
        cachedThenFresh({ cache.getProfile() }, { api.getProfile() }, { cache.putProfile(it) }).collect {
            elo = EloStats(it.eloRating, it.eloZenvinex, it.eloClassic, it.eloAllerretour)
        }
    }
    LaunchedEffect(Unit) {
        val api = deps?.apiClient ?: return@LaunchedEffect
        val cache = deps.apiCacheManager
        // Same pattern as the profile: every emitted list replaces ranking wholesale, the cached
        // one included.
        cachedThenFresh({ cache.getEloLeaderboard() }, { api.getLeaderboard(100) }, { cache.putEloLeaderboard(it) }).collect {
            ranking = it
        }
    }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        BackTitleBar(stringResource(Res.string.home_elo), onBack)
        elo?.let { stats ->
            Card(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                Row(modifier = Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                    EloValue(stringResource(Res.string.stats_tab_global), stats.eloGlobal)
                    // The game type keys are passed to gameTypeLabel as they are; the numbers
                    // shown come from the matching EloStats fields.
                    EloValue(gameTypeLabel("ZENVINEX"), stats.eloZenvinex)
                    EloValue(gameTypeLabel("CLASSIC"), stats.eloClassic)
                    EloValue(gameTypeLabel("ALLER_RETOUR"), stats.eloAllerretour)
                }
            }
        }
        Text(stringResource(Res.string.elo_ranking), fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 8.dp))
        // The empty text also shows before the first list arrives and when deps is null, since
        // ranking starts empty.
        if (ranking.isEmpty()) {
            Text(stringResource(Res.string.scores_empty), color = Color(0xFF666666), modifier = Modifier.padding(8.dp))
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Rows are keyed by playerId, which must be unique in the list; LazyColumn throws on a
            // repeated key.
            items(ranking, key = { it.playerId }) { player ->
                Card(modifier = Modifier.fillMaxWidth()) {
                    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        // A null rank prints "-" in the fixed 36 dp column so the names still line
                        // up.
                        Text(player.rank?.toString() ?: "-", fontWeight = FontWeight.Bold, modifier = Modifier.width(36.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text(player.username, fontWeight = FontWeight.Medium)
                            // elo_record receives won, lost and draw in that order as its format
                            // arguments.
                            Text(
                                stringResource(Res.string.elo_record, player.gamesWon, player.gamesLost, player.gamesDraw),
                                fontSize = 12.sp,
                                color = Color(0xFF666666)
                            )
                        }
                        Text("${player.eloRating}", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/**
 * A small label over a large number, one per ELO value in the card's evenly spaced row.
 */
@Composable
private fun EloValue(label: String, value: Int) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, fontSize = 12.sp, color = Color(0xFF666666))
        Text("$value", fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}
