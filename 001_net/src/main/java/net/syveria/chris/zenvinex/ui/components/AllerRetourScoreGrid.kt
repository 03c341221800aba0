/*
 * Draws a scrollable three-column score sheet: a header row of coloured column titles, then one
 * row per entry in the state's cells, each with a grey label and three score cells.
 * AllerRetourScoreGrid sizes everything from the available width, AllerRetourHeader and
 * AllerRetourRow lay out the rows, and AllerRetourCell picks colours, text and tap handling for
 * each cell. Column indices 1 to 3 are used throughout, for header colours, for reading cells and
 * for the click callback. So the caller gets onCellClick(rowIndex, 1..3), never 0.
 */
package net.syveria.chris.zenvinex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.syveria.chris.zenvinex.ui.game.AllerRetourScoreGridState
import net.syveria.chris.zenvinex.ui.theme.cellBorder
import net.syveria.chris.zenvinex.ui.theme.cellPlayable
import net.syveria.chris.zenvinex.ui.theme.cellPlayed
import net.syveria.chris.zenvinex.ui.theme.cellShadow
import net.syveria.chris.zenvinex.ui.theme.grayRowLabel
import net.syveria.chris.zenvinex.ui.theme.textDark
import net.syveria.chris.zenvinex.ui.theme.textLightGray
import net.syveria.chris.zenvinex.ui.theme.textRed
import net.syveria.chris.zenvinex.ui.theme.textWhite
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.des
import zenvinex.composeapp.generated.resources.lib
import zenvinex.composeapp.generated.resources.mon

/**
 * Rounds only the top-right and bottom-left corners; it is shared by the column headers and the
 * row labels so both have the same slanted-tab look.
 */
private val HeaderShape = RoundedCornerShape(topEnd = 20.dp, bottomStart = 20.dp)

@Composable
fun AllerRetourScoreGrid(
    state: AllerRetourScoreGridState,
    rollCount: Int = 0,
    onCellClick: (rowIndex: Int, columnIndex: Int) -> Unit = { _, _ -> },
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.Center,
    ) {
        // Keyed on maxWidth, so label and cell sizes are only recomputed when the available width
        // changes, not on every recomposition.
        val dims = remember(maxWidth) { calculateGridDimensions(maxWidth, 3) }
        // Rows with more entries than there are names fall back to an empty label at the getOrElse
        // below.
        val rowNames = localizedRowNames()
        val columnHeaders = listOf(
            stringResource(Res.string.lib),
            stringResource(Res.string.des),
            stringResource(Res.string.mon),
        )

        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AllerRetourHeader(dimensions = dims, columnHeaders = columnHeaders)

            // The row lambda adds the row index, so each cell only has to report its column.
            state.cells.forEachIndexed { rowIndex, row ->
                AllerRetourRow(
                    rowIndex = rowIndex,
                    rowName = rowNames.getOrElse(rowIndex) { "" },
                    cells = row,
                    rollCount = rollCount,
                    dimensions = dims,
                    onCellClick = { colIndex -> onCellClick(rowIndex, colIndex) },
                )
            }
        }
    }
}

@Composable
private fun AllerRetourHeader(dimensions: GridDimensions, columnHeaders: List<String>) {
    Row(
        modifier = Modifier.height(dimensions.headerHeight),
        verticalAlignment = Alignment.Top,
    ) {
        // Empty space above label column (no border)
        Box(
            modifier = Modifier
                .width(dimensions.labelWidth)
                .fillMaxHeight()
                .padding(2.dp),
        )

        // Column headers, colored per column
        columnHeaders.forEachIndexed { colIndex, name ->
            val columnId = colIndex + 1 // 1: Lib, 2: Des, 3: Mon
            // The outer box fixes the slot width and its 2dp padding forms the gutter, while the
            // inner box fills what is left. This keeps header slots the same width as the score
            // cells beneath them.
            Box(
                modifier = Modifier
                    .width(dimensions.cellWidth)
                    .fillMaxHeight()
                    .padding(2.dp),
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(HeaderShape)
                        .background(AllerRetourColumnColors.background(columnId)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = name,
                        color = AllerRetourColumnColors.textColor(columnId),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

@Composable
private fun AllerRetourRow(
    rowIndex: Int,
    rowName: String,
    cells: List<ScoreCellState>,
    rollCount: Int,
    dimensions: GridDimensions,
    onCellClick: (columnIndex: Int) -> Unit,
) {
    // Sum rows are drawn grey and never take taps, whatever their cell state says.
    val isSumRow = rowIndex in SUM_ROWS

    Row(
        modifier = Modifier.height(dimensions.cellHeight),
    ) {
        // Row label (no border around it)
        Box(
            modifier = Modifier
                .width(dimensions.labelWidth)
                .fillMaxHeight()
                .padding(2.dp),
            contentAlignment = Alignment.Center,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(HeaderShape)
                    .background(grayRowLabel),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = rowName,
                    color = textWhite,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        // Score cells
        for (colIndex in 1..3) {
            // Reads positions 1 to 3, so element 0 of each row is never shown. A row shorter than
            // four elements gets a default ScoreCellState for each missing column instead of
            // throwing.
            val cell = cells.getOrElse(colIndex) { ScoreCellState() }
            // The callback passes colIndex unchanged, so a tap on the first score column reports
            // 1, matching the header's columnId.
            AllerRetourCell(
                cell = cell,
                rowIndex = rowIndex,
                colIndex = colIndex,
                isSumRow = isSumRow,
                rollCount = rollCount,
                dimensions = dimensions,
                onClick = { onCellClick(colIndex) },
            )
        }
    }
}

@Composable
private fun AllerRetourCell(
    cell: ScoreCellState,
    rowIndex: Int,
    colIndex: Int,
    isSumRow: Boolean,
    rollCount: Int,
    dimensions: GridDimensions,
    onClick: () -> Unit,
) {
    // Cells that are empty and not playable draw nothing, but their outer box still takes up space
    // so the columns stay aligned.
    val showCell = isSumRow || cell.score != null || cell.isPlayable

    // Order gives precedence: a sum row is grey even with a score, and a played score wins over
    // playability.
    val bgColor = when {
        isSumRow -> grayRowLabel
        cell.score != null -> cellPlayed
        cell.isPlayable -> cellPlayable
        else -> Color.Transparent
    }

    // The zero check must come before the general non-null check, or a scratched cell would show
    // dark instead of red. For example, score 0 gives red "0" and score 25 gives dark "25".
    val textColor = when {
        isSumRow -> textWhite
        cell.score == 0 -> textRed
        cell.score != null -> textDark
        cell.potentialScore != null -> textLightGray // Potential score (light gray)
        cell.isPlayable -> textLightGray
        else -> Color.Transparent
    }

    // For example, a playable cell with potentialScore 12 shows "12" in light grey at normal
    // weight. Once played with score 12, it shows "12" in bold dark. A playable cell with no
    // potential shows "0", and a sum row with no score shows empty text on grey.
    val displayText = when {
        cell.score != null -> "${cell.score}"
        cell.potentialScore != null && cell.isPlayable -> "${cell.potentialScore}" // Show potential score
        cell.isPlayable -> "0"
        else -> ""
    }

    // TopStart alignment lets the shadow and the cell share the top-left corner, so only the
    // shadow's offset shifts it.
    Box(
        modifier = Modifier
            .width(dimensions.cellWidth)
            .fillMaxHeight()
            .padding(2.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The shadow is drawn first and offset 2dp right and down, so the cell covers it except
        // along those two edges.
        if (showCell) {
            // Shadow
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .offset(x = 2.dp, y = 2.dp)
                    .clip(RoundedCornerShape(5.dp))
                    .background(cellShadow),
            )
            // Cell
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(5.dp))
                    .background(bgColor)
                    .border(1.dp, cellBorder, RoundedCornerShape(5.dp))
                    .then(
                        // A single tap does nothing; long press or double tap plays the cell
                        if (cell.isPlayable && !isSumRow) Modifier.combinedClickable(
                            onLongClick = { onClick() },
                            onDoubleClick = { onClick() },
                            onClick = {},
                        )
                        else Modifier,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // Bold marks final values, meaning sum rows and recorded scores, while previews
                // stay at normal weight.
                Text(
                    text = displayText,
                    color = textColor,
                    fontSize = 14.sp,
                    fontWeight = if (isSumRow || cell.score != null) FontWeight.Bold else FontWeight.Normal,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
