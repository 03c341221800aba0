/*
 * Shows a full-screen score breakdown dialog for either a locally saved score or a remote player's
 * score, in one of three game modes. Each public overload works out the mode, converts its data
 * into the grid state that mode's grid composable expects, and hands that grid to a shared dialog
 * frame as a content lambda. Local scores arrive as one flat list indexed row by column. Remote
 * scores arrive as per-column lists, or a single list for CLASSIC. The converters share one
 * display rule: sum rows always show a number, and other cells stay blank until their column has a
 * non-zero value.
 */
package net.syveria.chris.zenvinex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import net.syveria.chris.zenvinex.database.models.GameMode
import net.syveria.chris.zenvinex.database.models.LocalScore
import net.syveria.chris.zenvinex.network.models.GameScoreData
import net.syveria.chris.zenvinex.ui.game.AllerRetourScoreGridState
import net.syveria.chris.zenvinex.ui.game.ClassicScoreGridState
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.active_game_score

/**
 * Dialog showing the score grid of a local score for the given game mode.
 */
@Composable
fun ScoreDetailDialog(
    score: LocalScore,
    gameMode: GameMode,
    onDismiss: () -> Unit
) {
    // The header total comes from score.total, not from the total the converter computes for the
    // grid state.
    ScoreDetailDialogContent(
        totalScore = score.total,
        gameMode = gameMode,
        onDismiss = onDismiss
    ) {
        // The when is exhaustive over GameMode with no else branch, so adding a mode forces a new
        // branch here and in the header colour choice.
        when (gameMode) {
            GameMode.ZENVINEX -> {
                val gridState = cellScoresToZenviNexGrid(score.cellScores)
                // All callbacks are no-ops, so the grid can only be viewed here.
                ScoreGrid(
                    state = gridState,
                    onCellClick = { _, _ -> }
                )
            }
            GameMode.CLASSIC -> {
                val gridState = cellScoresToClassicGrid(score.cellScores)
                // Both side callbacks ignore their index, leaving the classic grid read-only like
                // the other two.
                ClassicScoreGrid(
                    state = gridState,
                    onLeftCellClick = { _ -> },
                    onRightCellClick = { _ -> }
                )
            }
            GameMode.ALLER_RETOUR -> {
                val gridState = cellScoresToAllerRetourGrid(score.cellScores)
                AllerRetourScoreGrid(
                    state = gridState,
                    onCellClick = { _, _ -> }
                )
            }
        }
    }
}

/**
 * Dialog showing a remote player's score breakdown.
 */
@Composable
fun ScoreDetailDialog(
    scoreData: GameScoreData,
    playerName: String,
    onDismiss: () -> Unit
) {
    // Matching ignores case. Any other gameType, including an empty one, falls back to ZENVINEX.
    val gameMode = when (scoreData.gameType.uppercase()) {
        "CLASSIC" -> GameMode.CLASSIC
        "ALLER_RETOUR" -> GameMode.ALLER_RETOUR
        else -> GameMode.ZENVINEX
    }

    // playerName is passed only by this overload, so only remote scores show a name line above the
    // total.
    ScoreDetailDialogContent(
        totalScore = scoreData.gameScore,
        gameMode = gameMode,
        playerName = playerName,
        onDismiss = onDismiss
    ) {
        // The mode was derived from the gameType string above, so an unknown gameType is drawn
        // with the ZENVINEX converter and grid.
        when (gameMode) {
            GameMode.ZENVINEX -> {
                val gridState = gameScoreDataToZenviNexGrid(scoreData)
                ScoreGrid(
                    state = gridState,
                    onCellClick = { _, _ -> }
                )
            }
            GameMode.CLASSIC -> {
                val gridState = gameScoreDataToClassicGrid(scoreData)
                ClassicScoreGrid(
                    state = gridState,
                    onLeftCellClick = { _ -> },
                    onRightCellClick = { _ -> }
                )
            }
            GameMode.ALLER_RETOUR -> {
                val gridState = gameScoreDataToAllerRetourGrid(scoreData)
                AllerRetourScoreGrid(
                    state = gridState,
                    onCellClick = { _, _ -> }
                )
            }
        }
    }
}

/**
 * Shared frame for both overloads: a dialog with a mode-coloured header holding the optional name,
 * the formatted total and a close button, with the caller's grid below it. Dismissal through the
 * close button and through onDismissRequest both call the same onDismiss.
 */
@Composable
private fun ScoreDetailDialogContent(
    totalScore: Int,
    gameMode: GameMode,
    playerName: String? = null,
    onDismiss: () -> Unit,
    gridContent: @Composable () -> Unit
) {
    // Turning off the platform default width lets the inner Box size itself to 95% of the window
    // width and 90% of its height.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // Each mode gets a fixed header colour, and this when must stay exhaustive over GameMode.
        val headerColor = when (gameMode) {
            GameMode.ZENVINEX -> Color(0xFFE8EA43)
            GameMode.CLASSIC -> Color(0xFFC0EAB1)
            GameMode.ALLER_RETOUR -> Color(0xFFF6C67A)
        }

        Box(
            modifier = Modifier
                .fillMaxWidth(0.95f)
                .fillMaxHeight(0.9f)
                .clip(RoundedCornerShape(12.dp))
                .background(Color.White)
        ) {
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                // Title + score header
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(headerColor)
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column {
                        // When playerName is null, no name row is laid out and the total sits
                        // alone in the column.
                        if (playerName != null) {
                            Text(
                                text = playerName,
                                color = Color(0xFF555555),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                        // totalScore is passed as the format argument of the localized
                        // active_game_score string.
                        Text(
                            text = stringResource(Res.string.active_game_score, totalScore),
                            color = Color(0xFF333333),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    TextButton(onClick = onDismiss) {
                        Text("\u2715")
                    }
                }

                // Grid content
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(4.dp)
                ) {
                    // The grid gets all the space left under the header, inset by 4dp.
                    gridContent()
                }
            }
        }
    }
}

/**
 * Convert GameScoreData columns to ScoreGridState for wX&Yams grid.
 * Reconstructs the 6-column grid from the score columns.
 */
private fun gameScoreDataToZenviNexGrid(data: GameScoreData): ScoreGridState {
    // The grid has 19 rows and 6 columns. Column 0 is an always-empty cell, and grid column c
    // reads data.columns[c - 1], so at most five data columns are shown and any extras are
    // ignored.
    val rows = 19
    val cols = 6
    val sumRows = listOf(6, 7, 16, 17, 18)
    val cells = List(rows) { row ->
        List(cols) { col ->
            if (col == 0) {
                ScoreCellState()
            } else {
                // data.columns[col-1].scores contains all 19 rows; extract value at this row
                val columnData = data.columns.getOrNull(col - 1)
                // Missing columns and rows shorter than 19 entries both read as 0 instead of
                // failing.
                val value = columnData?.scores?.getOrElse(row) { 0 } ?: 0
                val isSumRow = row in sumRows
                // Example: a column with scores only at row 2 shows that value at row 2, 0 in the
                // other non-sum rows and its values in rows 6, 7, 16 to 18. A column of all zeros
                // shows blanks except in those sum rows, which show 0.
                val score = when {
                    isSumRow -> value
                    value != 0 -> value
                    else -> {
                        // Empty cells show 0 once the column has any non-sum value
                        val hasValueInCol = columnData?.scores
                            ?.filterIndexed { r, _ -> r !in sumRows }
                            ?.any { it != 0 } ?: false
                        if (hasValueInCol) 0 else null
                    }
                }
                // Cells are built with both boolean flags false and a null last argument, so
                // nothing in the rebuilt grid is marked.
                ScoreCellState(score, false, false, null)
            }
        }
    }
    // The total is taken from the remote data as given, not summed from the cells.
    return ScoreGridState(cells = cells, totalScore = data.gameScore)
}

/**
 * Convert GameScoreData columns to ClassicScoreGridState.
 * Maps the raw data entries back to the 10+10 left/right layout.
 */
private fun gameScoreDataToClassicGrid(data: GameScoreData): ClassicScoreGridState {
    // Only the first column is read. If there is none, 19 zeros are used, so every cell shows 0.
    val scores = data.columns.firstOrNull()?.scores ?: List(19) { 0 }

    // Left side rows 2–9 (10 cells): from data indices 0–7
    val leftScores = MutableList(10) { 0 }
    // Left slots 0 and 1 are never filled from the data and stay 0.
    for (i in 0 until 6) leftScores[i + 2] = scores.getOrElse(i) { 0 }   // data 0–5 → left 2–7
    leftScores[8] = scores.getOrElse(6) { 0 }                            // data 6 → left 8
    leftScores[9] = scores.getOrElse(7) { 0 }                            // data 7 → left 9

    // Right side rows 0–9 (10 cells): from data indices 8–17
    val rightScores = MutableList(10) { 0 }
    // Data index 18 is never read, so a 19-entry list uses only its first 18 values.
    for (i in 0 until 8) rightScores[i] = scores.getOrElse(i + 8) { 0 }  // data 8–15 → right 0–7
    rightScores[8] = scores.getOrElse(16) { 0 }                          // data 16 → right 8
    rightScores[9] = scores.getOrElse(17) { 0 }                          // data 17 → right 9

    // Every cell is marked as played, so zeros show as scored values instead of open slots.
    return ClassicScoreGridState(
        leftScores = leftScores,
        rightScores = rightScores,
        leftPlayed = List(10) { true },
        rightPlayed = List(10) { true },
        totalScore = data.gameScore
    )
}

/**
 * Convert GameScoreData columns to AllerRetourScoreGridState.
 */
private fun gameScoreDataToAllerRetourGrid(data: GameScoreData): AllerRetourScoreGridState {
    // Same rebuild as the ZENVINEX converter with 4 grid columns, so only data.columns[0] to [2]
    // are shown.
    val rows = 19
    val cols = 4
    val sumRows = listOf(6, 7, 16, 17, 18)
    val cells = List(rows) { row ->
        List(cols) { col ->
            if (col == 0) {
                ScoreCellState()
            } else {
                // data.columns[col-1].scores contains all 19 rows; extract value at this row
                val columnData = data.columns.getOrNull(col - 1)
                val value = columnData?.scores?.getOrElse(row) { 0 } ?: 0
                val isSumRow = row in sumRows
                val score = when {
                    isSumRow -> value
                    value != 0 -> value
                    else -> {
                        // Empty cells show 0 once the column has any non-sum value
                        val hasValueInCol = columnData?.scores
                            ?.filterIndexed { r, _ -> r !in sumRows }
                            ?.any { it != 0 } ?: false
                        if (hasValueInCol) 0 else null
                    }
                }
                ScoreCellState(score, false, false, null)
            }
        }
    }
    // As with the other remote converters, the total is data.gameScore and not derived from the
    // cells.
    return AllerRetourScoreGridState(cells = cells, totalScore = data.gameScore)
}

// =============================================
// LocalScore cell scores → GridState converters
// =============================================

private fun cellScoresToZenviNexGrid(cellScores: List<Int>): ScoreGridState {
    // cellScores is a flat row-major list that includes column 0, so a full grid holds 19 × 6 =
    // 114 entries.
    val rows = 19
    val cols = 6
    val sumRows = listOf(6, 7, 16, 17, 18)

    val cells = List(rows) { row ->
        List(cols) { col ->
            val index = row * cols + col
            // Example: row 3, column 2 reads index 3 × 6 + 2 = 20. Entries beyond the list read as
            // 0.
            val value = cellScores.getOrElse(index) { 0 }
            val isSumRow = row in sumRows

            val score = when {
                // Column 0 is always blank, whatever value its slot in the flat list holds.
                col == 0 -> null
                isSumRow -> value
                value != 0 -> value
                else -> {
                    // Scans the same column at every non-sum row by stride, e.g. column 2 checks
                    // indices 2, 8, 14 and so on.
                    val hasAnyInCol = (0 until rows).any { r ->
                        r !in sumRows &&
                                cellScores.getOrElse(r * cols + col) { 0 } != 0
                    }
                    // In this branch value is always 0, so a started column shows 0 and an
                    // untouched one shows a blank.
                    if (hasAnyInCol) value else null
                }
            }
            ScoreCellState(score, false, false, null)
        }
    }

    // The total adds row 18 of columns 1 to 5. Blank cells count as 0, although row 18 is a sum
    // row and is never blank.
    val totalScore = (1 until 6).sumOf { col ->
        cells[18][col].score ?: 0
    }

    return ScoreGridState(cells = cells, totalScore = totalScore)
}

/**
 * Entries 0 to 9 fill the left side and 10 to 19 the right side in order. Missing entries read as
 * 0 and anything past index 19 is ignored.
 */
private fun cellScoresToClassicGrid(cellScores: List<Int>): ClassicScoreGridState {
    val leftScores = (0 until 10).map { index ->
        cellScores.getOrElse(index) { 0 }
    }
    val rightScores = (10 until 20).map { index ->
        cellScores.getOrElse(index) { 0 }
    }

    // The total is the plain sum of all twenty cells.
    val totalScore = leftScores.sum() + rightScores.sum()

    // As in the remote classic converter, every cell is marked as played.
    return ClassicScoreGridState(
        leftScores = leftScores,
        rightScores = rightScores,
        leftPlayed = leftScores.map { true },
        rightPlayed = rightScores.map { true },
        totalScore = totalScore
    )
}

/**
 * Same flat layout as the ZENVINEX converter with 4 columns per row, so a full grid holds 19 × 4 =
 * 76 entries.
 */
private fun cellScoresToAllerRetourGrid(cellScores: List<Int>): AllerRetourScoreGridState {
    val rows = 19
    val cols = 4
    val sumRows = listOf(6, 7, 16, 17, 18)

    val cells = List(rows) { row ->
        List(cols) { col ->
            val index = row * cols + col
            // Example: row 5, column 3 reads index 5 × 4 + 3 = 23.
            val value = cellScores.getOrElse(index) { 0 }
            val isSumRow = row in sumRows

            val score = when {
                // As in the six-column version, column 0 is blank and sum rows always show their
                // value.
                col == 0 -> null
                isSumRow -> value
                value != 0 -> value
                else -> {
                    val hasAnyInCol = (0 until rows).any { r ->
                        r !in sumRows &&
                                cellScores.getOrElse(r * cols + col) { 0 } != 0
                    }
                    // value is 0 here, so this chooses between a shown 0 and a blank cell.
                    if (hasAnyInCol) value else null
                }
            }
            ScoreCellState(score, false, false, null)
        }
    }

    // Only grid columns 1 to 3 exist here, so the total is their three row-18 sums.
    val totalScore = (1 until 4).sumOf { col ->
        cells[18][col].score ?: 0
    }

    // This computed total goes into the grid state, while the dialog header shows score.total.
    return AllerRetourScoreGridState(cells = cells, totalScore = totalScore)
}
