/*
 * Shows scores stored on the device through LocalDatabaseRepository, one tab per GameMode entry.
 * The three repository queries are remembered with the mode as key, so they run during composition
 * only when the tab changes, not on every recomposition. A summary card shows the game count, the
 * best score and the average. Ranked rows built with ScoreRow follow, each with a badge colour
 * taken from the ScoreCategory of its total. Tapping a row stores it in detail, which opens
 * ScoreDetailDialog until it is dismissed.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Card
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import net.syveria.chris.zenvinex.database.LocalDatabaseRepository
import net.syveria.chris.zenvinex.database.models.GameMode
import net.syveria.chris.zenvinex.database.models.LocalScore
import net.syveria.chris.zenvinex.database.models.ScoreCategory
import net.syveria.chris.zenvinex.ui.components.ScoreDetailDialog
import net.syveria.chris.zenvinex.ui.gameTypeLabel
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.home_scores
import zenvinex.composeapp.generated.resources.scores_empty
import zenvinex.composeapp.generated.resources.solo_scores_average
import zenvinex.composeapp.generated.resources.solo_scores_best
import zenvinex.composeapp.generated.resources.solo_scores_count

/**
 * Scores kept on this device (solo edition, no account): one tab per game type with the number of
 * games, the best and the average score, then the best scores; a row opens its grid.
 */
@Composable
fun SoloScoresScreen(
    onBack: () -> Unit,
    repository: LocalDatabaseRepository = remember { LocalDatabaseRepository() }
) {
    // Index into GameMode.entries. The tab row is built from that same list, so the index stays in
    // range.
    var tab by remember { mutableStateOf(0) }
    var detail by remember { mutableStateOf<LocalScore?>(null) }
    val mode = GameMode.entries[tab]
    // Keyed only on mode, so a score saved while this screen stays on the same tab is not shown
    // until the mode changes or the screen is composed again.
    val scores = remember(mode) { repository.getHighScores(mode) }
    val count = remember(mode) { repository.getGamesCount(mode) }
    val average = remember(mode) { repository.getAverageScore(mode) }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        BackTitleBar(stringResource(Res.string.home_scores), onBack)
        TabRow(selectedTabIndex = tab) {
            GameMode.entries.forEachIndexed { index, gameMode ->
                Tab(selected = tab == index, onClick = { tab = index }, text = { Text(gameTypeLabel(gameMode.name)) })
            }
        }
        Card(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
            Row(modifier = Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(stringResource(Res.string.solo_scores_count, count), fontWeight = FontWeight.Bold)
                // Best is the first entry of getHighScores, or 0 when the list is empty.
                Text(stringResource(Res.string.solo_scores_best, scores.firstOrNull()?.total ?: 0), fontWeight = FontWeight.Bold)
                Text(stringResource(Res.string.solo_scores_average, average), fontWeight = FontWeight.Bold)
            }
        }
        // Shown only when the mode has no stored score; the summary card stays above it.
        if (scores.isEmpty()) {
            Text(stringResource(Res.string.scores_empty), color = Color(0xFF666666), modifier = Modifier.padding(8.dp))
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Rank is the list position plus one, and the date keeps the first ten characters of
            // the stored string. categoryColor reads the category's #RRGGBB code as hex and ORs in
            // an opaque alpha, so #33AA55 becomes 0xFF33AA55.
            itemsIndexed(scores) { index, score ->
                ScoreRow(
                    rank = index + 1,
                    name = score.playerName,
                    total = score.total,
                    date = score.date.take(10),
                    badge = categoryColor(ScoreCategory.fromScore(score.total, mode)),
                    onClick = { detail = score }
                )
            }
        }
    }

    // The dialog gets the mode of the current tab along with the score.
    detail?.let { ScoreDetailDialog(score = it, gameMode = mode, onDismiss = { detail = null }) }
}

/** The colour of a score level, from its "#RRGGBB" code. */
private fun categoryColor(category: ScoreCategory): Color =
    Color(0xFF000000 or category.color.removePrefix("#").toLong(16))
