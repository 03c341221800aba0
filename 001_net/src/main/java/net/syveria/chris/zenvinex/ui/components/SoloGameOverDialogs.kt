package net.syveria.chris.zenvinex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import net.syveria.chris.zenvinex.database.models.GameMode
import net.syveria.chris.zenvinex.database.models.ScoreCategory
import net.syveria.chris.zenvinex.network.ApiClient
import net.syveria.chris.zenvinex.ui.theme.ColumnColors
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.game_over_share_title
import zenvinex.composeapp.generated.resources.game_over_home
import zenvinex.composeapp.generated.resources.ok
import zenvinex.composeapp.generated.resources.recovery_new_game_button
import zenvinex.composeapp.generated.resources.solo_score_blanc
import zenvinex.composeapp.generated.resources.solo_score_bleu
import zenvinex.composeapp.generated.resources.solo_score_jaune
import zenvinex.composeapp.generated.resources.solo_score_noir
import zenvinex.composeapp.generated.resources.solo_score_rouge
import zenvinex.composeapp.generated.resources.solo_score_vert

/**
 * End of a solo zenviNex game: total, score level, the 5 column totals (row 18 of columns 1-5),
 * share, server analysis, OK.
 */
@Composable
fun ZenviNexGameOverDialog(
    finalScore: Int,
    columnScores: List<Int>,
    playerName: String,
    scoreId: String?,
    apiClient: ApiClient?,
    showAnalysis: Boolean,
    onDismiss: () -> Unit,
    onReplay: (() -> Unit)? = null,
    onHome: (() -> Unit)? = null
) {
    SoloGameOverDialog(GameMode.ZENVINEX, finalScore, columnScores, playerName, scoreId, apiClient, showAnalysis, onDismiss, onReplay, onHome) { layer, title ->
        ZenviNexShareJob(layer, scoreId, title).share()
    }
}

/**
 * End of a solo Classic game: total, score level, share, server analysis, OK.
 */
@Composable
fun ClassicGameOverDialog(
    totalScore: Int,
    playerName: String,
    scoreId: String?,
    apiClient: ApiClient?,
    showAnalysis: Boolean,
    onDismiss: () -> Unit,
    onReplay: (() -> Unit)? = null,
    onHome: (() -> Unit)? = null
) {
    SoloGameOverDialog(GameMode.CLASSIC, totalScore, emptyList(), playerName, scoreId, apiClient, showAnalysis, onDismiss, onReplay, onHome) { layer, title ->
        ClassicShareJob(layer, scoreId, title).share()
    }
}

/**
 * End of a solo Aller-Retour game: total, score level, the 3 column totals (Lib, Des, Mon), share,
 * server analysis, OK.
 */
@Composable
fun AllerRetourGameOverDialog(
    totalScore: Int,
    columnTotals: List<Int>,
    playerName: String,
    scoreId: String?,
    apiClient: ApiClient?,
    showAnalysis: Boolean,
    onDismiss: () -> Unit,
    onReplay: (() -> Unit)? = null,
    onHome: (() -> Unit)? = null
) {
    SoloGameOverDialog(GameMode.ALLER_RETOUR, totalScore, columnTotals, playerName, scoreId, apiClient, showAnalysis, onDismiss, onReplay, onHome) { layer, title ->
        AllerRetourShareJob(layer, scoreId, title).share()
    }
}

/**
 * The card the three solo dialogs share, drawn over a dim backdrop like [MultiGameOverDialog]. The
 * card is recorded into a graphics layer, which the share job captures.
 */
@Composable
private fun SoloGameOverDialog(
    gameMode: GameMode,
    totalScore: Int,
    columnScores: List<Int>,
    playerName: String,
    scoreId: String?,
    apiClient: ApiClient?,
    showAnalysis: Boolean,
    onDismiss: () -> Unit,
    onReplay: (() -> Unit)?,
    onHome: (() -> Unit)?,
    share: suspend (GraphicsLayer, String) -> Unit
) {
    val category = ScoreCategory.fromScore(totalScore, gameMode)
    val categoryLabel = when (category) {
        ScoreCategory.NOIR -> stringResource(Res.string.solo_score_noir)
        ScoreCategory.ROUGE -> stringResource(Res.string.solo_score_rouge)
        ScoreCategory.BLEU -> stringResource(Res.string.solo_score_bleu)
        ScoreCategory.VERT -> stringResource(Res.string.solo_score_vert)
        ScoreCategory.JAUNE -> stringResource(Res.string.solo_score_jaune)
        ScoreCategory.BLANC -> stringResource(Res.string.solo_score_blanc)
    }
    // The same level colours as the score badge of the stats bars.
    val (headerColor, headerTextColor) = when (category) {
        ScoreCategory.BLANC -> Color.White to Color(0xFF333333)
        ScoreCategory.JAUNE -> Color(0xFFE8EA43) to Color(0xFF333333)
        ScoreCategory.VERT -> Color(0xFF24CB24) to Color.White
        ScoreCategory.BLEU -> Color(0xFF2C2CE4) to Color.White
        ScoreCategory.ROUGE -> Color(0xFFE92222) to Color.White
        ScoreCategory.NOIR -> Color(0xFF333333) to Color.White
    }
    val columnNames = localizedColumnHeaders()
    val layer = rememberGraphicsLayer()
    val scope = rememberCoroutineScope()

    // A tap on the backdrop closes the dialog; taps on the card are kept by the inner Box.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.6f))
            .clickable(indication = null, interactionSource = remember { MutableInteractionSource() }) { onDismiss() },
        contentAlignment = Alignment.Center
    ) {
        Box(modifier = Modifier.clickable(indication = null, interactionSource = remember { MutableInteractionSource() }) {}) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .drawWithContent {
                        layer.record { this@drawWithContent.drawContent() }
                        drawLayer(layer)
                    },
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
            ) {
                Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
                    Column(
                        modifier = Modifier.fillMaxWidth().background(headerColor).padding(vertical = 20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(text = playerName, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = headerTextColor)
                        Text(text = totalScore.toString(), fontSize = 48.sp, fontWeight = FontWeight.Bold, color = headerTextColor)
                        Text(text = categoryLabel, fontSize = 14.sp, color = headerTextColor)
                    }

                    // One line per column: its badge (colour of the grid header) and its total.
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        columnScores.forEachIndexed { index, score ->
                            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                Box(
                                    modifier = Modifier
                                        .width(70.dp)
                                        .height(32.dp)
                                        .clip(RoundedCornerShape(6.dp))
                                        .background(ColumnColors.background(index + 1)),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        text = columnNames.getOrElse(index) { "" },
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.Bold,
                                        color = ColumnColors.textColor(index + 1)
                                    )
                                }
                                Spacer(modifier = Modifier.weight(1f))
                                Text(text = score.toString(), fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Color(0xFF333333))
                            }
                        }
                    }

                    OutlinedButton(
                        onClick = { scope.launch { share(layer, "$playerName : $totalScore") } },
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 8.dp).height(40.dp),
                        shape = RoundedCornerShape(8.dp)
                    ) {
                        Text(text = stringResource(Res.string.game_over_share_title), fontSize = 14.sp)
                    }

                    if (showAnalysis) {
                        CommentarySection(scoreId = scoreId, apiClient = apiClient)
                    }

                    // A new game of the same mode, or back to the home screen, where the screen offers them.
                    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        onReplay?.let {
                            OutlinedButton(onClick = it, modifier = Modifier.weight(1f), shape = RoundedCornerShape(8.dp)) {
                                Text(text = stringResource(Res.string.recovery_new_game_button), fontSize = 14.sp)
                            }
                        }
                        onHome?.let {
                            OutlinedButton(onClick = it, modifier = Modifier.weight(1f), shape = RoundedCornerShape(8.dp)) {
                                Text(text = stringResource(Res.string.game_over_home), fontSize = 14.sp)
                            }
                        }
                    }

                    Button(
                        onClick = onDismiss,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 16.dp).height(48.dp),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF9800))
                    ) {
                        Text(text = stringResource(Res.string.ok), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
