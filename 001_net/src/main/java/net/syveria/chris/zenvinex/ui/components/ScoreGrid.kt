/*
 * Draws a dice score sheet as a vertically scrolling Compose grid, with a label column on the left
 * and five scoring columns. ScoreGrid reads the available width, turns it into cell sizes through
 * calculateGridDimensions, draws a colored header row, then builds one ScoreGridRow for each entry
 * of state.cells, and each row draws five ScoreCell boxes. Row and column indices are captured in
 * lambdas on the way down, so the callbacks given to ScoreGrid receive (row, col) with col in
 * 1..5. Each cell's look, text and enabled gestures are computed on every composition from its
 * ScoreCellState, the announced cell and rollCount; nothing is stored here.
 */
package net.syveria.chris.zenvinex.ui.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.syveria.chris.zenvinex.ui.theme.ColumnColors
import net.syveria.chris.zenvinex.ui.theme.cellAnnounced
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
import zenvinex.composeapp.generated.resources.ann
import zenvinex.composeapp.generated.resources.bas
import zenvinex.composeapp.generated.resources.bonus
import zenvinex.composeapp.generated.resources.brelan
import zenvinex.composeapp.generated.resources.carre
import zenvinex.composeapp.generated.resources.cinq
import zenvinex.composeapp.generated.resources.col_annonce
import zenvinex.composeapp.generated.resources.col_descendant
import zenvinex.composeapp.generated.resources.col_libre
import zenvinex.composeapp.generated.resources.col_montant
import zenvinex.composeapp.generated.resources.col_sec
import zenvinex.composeapp.generated.resources.deux
import zenvinex.composeapp.generated.resources.des
import zenvinex.composeapp.generated.resources.full
import zenvinex.composeapp.generated.resources.haut
import zenvinex.composeapp.generated.resources.lib
import zenvinex.composeapp.generated.resources.mon
import zenvinex.composeapp.generated.resources.moins
import zenvinex.composeapp.generated.resources.moins8
import zenvinex.composeapp.generated.resources.plus
import zenvinex.composeapp.generated.resources.quatre
import zenvinex.composeapp.generated.resources.report
import zenvinex.composeapp.generated.resources.sec
import zenvinex.composeapp.generated.resources.six
import zenvinex.composeapp.generated.resources.suite
import zenvinex.composeapp.generated.resources.total
import zenvinex.composeapp.generated.resources.trois
import zenvinex.composeapp.generated.resources.un
import zenvinex.composeapp.generated.resources.yams

private val DEFAULT_LABEL_WIDTH: Dp = 80.dp
private val DEFAULT_CELL_WIDTH: Dp = 60.dp
private val DEFAULT_CELL_HEIGHT: Dp = 40.dp
private val DEFAULT_HEADER_HEIGHT: Dp = 36.dp
/**
 * Only the top-end and bottom-start corners are rounded (20dp); the other two stay square. Both
 * the column headers and the row labels use this shape.
 */
private val HeaderShape = RoundedCornerShape(topStart = 0.dp, topEnd = 20.dp, bottomStart = 20.dp, bottomEnd = 0.dp)

/**
 * Rows that are automatically calculated (not editable)
 */
val SUM_ROWS = listOf(6, 7, 16, 17, 18) // Haut, Bonus, Bas, Report, Total

/**
 * The list position is the row index used by state.cells and SUM_ROWS, so the order must stay in
 * step with both. For example, positions 6, 7, 16, 17 and 18 are the gray sum rows. There are 19
 * entries; ScoreGrid shows an empty label for any row beyond them.
 */
@Composable
fun localizedRowNames(): List<String> = listOf(
    stringResource(Res.string.un),          // 0
    stringResource(Res.string.deux),        // 1
    stringResource(Res.string.trois),       // 2
    stringResource(Res.string.quatre),      // 3
    stringResource(Res.string.cinq),        // 4
    stringResource(Res.string.six),         // 5
    stringResource(Res.string.haut),        // 6
    stringResource(Res.string.bonus),       // 7
    stringResource(Res.string.brelan),      // 8
    stringResource(Res.string.full),        // 9
    stringResource(Res.string.suite),       // 10
    stringResource(Res.string.carre),       // 11
    stringResource(Res.string.plus),        // 12
    stringResource(Res.string.moins),       // 13
    stringResource(Res.string.moins8),      // 14
    stringResource(Res.string.yams),        // 15
    stringResource(Res.string.bas),         // 16
    stringResource(Res.string.report),      // 17
    stringResource(Res.string.total)        // 18
)

/**
 * Five entries with no placeholder: ScoreGridHeader maps list position 0 to column index 1 (index
 * + 1), which matches the one-based numbering of the comments.
 */
@Composable
fun localizedColumnHeaders(): List<String> = listOf(
    stringResource(Res.string.lib),         // 1
    stringResource(Res.string.des),         // 2
    stringResource(Res.string.mon),         // 3
    stringResource(Res.string.sec),         // 4
    stringResource(Res.string.ann)          // 5
)

/**
 * Position 0 holds an empty string, so the list can be indexed directly by the one-based column
 * index used by getColumnType and the cells, where index 0 is the label column.
 */
@Composable
fun localizedColumnFullNames(): List<String> = listOf(
    "",
    stringResource(Res.string.col_libre),       // 1 - Libre
    stringResource(Res.string.col_descendant),  // 2 - Descendant
    stringResource(Res.string.col_montant),     // 3 - Montant
    stringResource(Res.string.col_sec),         // 4 - Sec
    stringResource(Res.string.col_annonce)      // 5 - Annonce
)

/**
 * Maps a column index to its column type
 */
fun getColumnType(columnIndex: Int): ColumnType = when (columnIndex) {
    // Column indices are one-based as in ScoreGridRow; any value outside 1..5, including 0 and
    // negatives, falls through to LIBRE.
    1 -> ColumnType.LIBRE
    2 -> ColumnType.DESCENDANT
    3 -> ColumnType.MONTANT
    4 -> ColumnType.SEC
    5 -> ColumnType.ANNONCE
    else -> ColumnType.LIBRE
}

/**
 * Calculates optimal dimensions based on available width
 */
fun calculateGridDimensions(
    availableWidth: Dp,
    columnCount: Int
): GridDimensions {
    // The 8dp covers the 4dp padding on each side of the scrolling Column. Each of the columnCount
    // + 1 boxes (label plus cells) has 2dp padding on each side, which adds 4dp per box. For 5
    // columns: 8 + 24 = 32dp.
    val totalPadding = 8.dp + ((columnCount + 1) * 4).dp // padding + spacing between cells
    val usableWidth = availableWidth - totalPadding

    // Labels require more width, so we adjust the ratio
    // Labels = 1.3 cells, distributed across (columnCount + 1.3) units
    val labelWidthRatio = 1.3f
    // With 5 columns, totalUnits is 6.3: the label takes 1.3 units and each cell takes one.
    val totalUnits = labelWidthRatio + columnCount

    // Worked example for 360dp: usableWidth = 360 - 32 = 328dp and unitWidth = 328 / 6.3 ≈ 52.1dp.
    // That gives cellWidth 52.1, labelWidth ≈ 67.7, cellHeight ≈ 36.4 and headerHeight ≈ 32.8, all
    // inside their limits.
    val unitWidth = usableWidth / totalUnits

    // Apply limits to avoid too small or too large values
    val cellWidth = unitWidth.coerceIn(45.dp, 60.dp)
    // At the 60dp cap the label is 78dp, so its own 80dp ceiling is not reached. At the 45dp
    // floor, 58.5dp is raised to 60dp.
    val labelWidth = (cellWidth * labelWidthRatio).coerceIn(60.dp, 80.dp)
    // Height follows width at a 0.7 ratio. At the 60dp cap, 42dp is clamped to 40dp and the header
    // becomes 36dp. The header height has no clamp of its own and always stays 0.9 of cellHeight.
    val cellHeight = (cellWidth * 0.7f).coerceIn(32.dp, 40.dp) // Ratio 0.7 for landscape cells
    val headerHeight = cellHeight * 0.9f

    return GridDimensions(
        labelWidth = labelWidth,
        cellWidth = cellWidth,
        cellHeight = cellHeight,
        headerHeight = headerHeight
    )
}

/**
 * Main score grid component with dynamic layout.
 */
@Composable
fun ScoreGrid(
    state: ScoreGridState,
    modifier: Modifier = Modifier,
    rollCount: Int = 0,
    onCellClick: (row: Int, col: Int) -> Unit = { _, _ -> },
    onCellAnnounce: (row: Int, col: Int) -> Unit = { _, _ -> },
    onCellDoubleClick: (row: Int, col: Int) -> Unit = { _, _ -> }
) {
    // BoxWithConstraints provides maxWidth during composition, so the cell sizes can follow the
    // space the parent actually gives.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        // Calculate dimensions based on available width
        val dimensions = remember(maxWidth) {
            // Dimensions are recomputed only when maxWidth changes, for example on rotation. The
            // column count is fixed at 5 to match the five headers and the (1..5) loop in
            // ScoreGridRow.
            calculateGridDimensions(maxWidth, 5)
        }

        // Localized names
        val rowNames = localizedRowNames()
        val columnNames = localizedColumnHeaders()

        // Scrollable content
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Column headers
            ScoreGridHeader(
                dimensions = dimensions,
                columnHeaders = columnNames
            )

            // Data rows
            state.cells.forEachIndexed { rowIndex, rowCells ->
                val currentOnCellClick: (Int) -> Unit = remember(onCellClick, rowIndex) { { colIndex -> onCellClick(rowIndex, colIndex) } }
                // Each wrapper captures rowIndex and is remembered per callback and row. A
                // recomposition with the same callbacks therefore passes the same lambda instances
                // to ScoreGridRow instead of new ones. Note that "right click" here means the
                // announce callback.
                val currentOnCellRightClick: (Int) -> Unit = remember(onCellAnnounce, rowIndex) { { colIndex -> onCellAnnounce(rowIndex, colIndex) } }
                val currentOnCellDoubleClick: (Int) -> Unit = remember(onCellDoubleClick, rowIndex) { { colIndex -> onCellDoubleClick(rowIndex, colIndex) } }

                // The number of rows comes from state.cells, not from the names list.
                // announcedCell and rollCount go unchanged to every row, because each cell needs
                // the whole grid's announcement status.
                ScoreGridRow(
                    rowIndex = rowIndex,
                    rowName = rowNames.getOrElse(rowIndex) { "" },
                    cells = rowCells,
                    announcedCell = state.announcedCell,
                    rollCount = rollCount,
                    dimensions = dimensions,
                    onCellClick = currentOnCellClick,
                    onCellAnnounce = currentOnCellRightClick,
                    onCellDoubleClick = currentOnCellDoubleClick,
                )
            }
        }
    }
}

@Composable
private fun ScoreGridHeader(
    dimensions: GridDimensions,
    columnHeaders: List<String>
) {
    // The header uses the same box widths and 2dp inner padding as the data rows, so each colored
    // header sits exactly above its column.
    Row(
        modifier = Modifier
            .height(dimensions.headerHeight)
            .background(Color.White)
            .padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Empty cell for row labels
        Box(
            modifier = Modifier
                .width(dimensions.labelWidth)
                .fillMaxHeight()
        )

        // Column headers with color
        columnHeaders.forEachIndexed { index, header ->
            val columnIndex = index + 1

            // columnIndex (1..5) picks the background and text colors from ColumnColors, with the
            // same numbering the cells use.
            Box(
                modifier = Modifier
                    .width(dimensions.cellWidth)
                    .fillMaxHeight()
                    .padding(2.dp),
                contentAlignment = Alignment.Center
            ) {
                // Colored header shape
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(HeaderShape)
                        .background(ColumnColors.background(columnIndex)),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = header,
                        color = ColumnColors.textColor(columnIndex),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}

@Composable
private fun ScoreGridRow(
    rowIndex: Int,
    rowName: String,
    cells: List<ScoreCellState>,
    announcedCell: Pair<Int, Int>?,
    rollCount: Int,
    dimensions: GridDimensions,
    onCellClick: (Int) -> Unit,
    onCellAnnounce: (Int) -> Unit,
    onCellDoubleClick: (Int) -> Unit,
) {
    // A membership test on SUM_ROWS decides whether the whole row is drawn gray with white text
    // and whether announcing is blocked in it.
    val isSumRow = rowIndex in SUM_ROWS

    Row(
        modifier = Modifier
            .height(dimensions.cellHeight),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Row name with gray background
        Box(
            modifier = Modifier
                .width(dimensions.labelWidth)
                .fillMaxHeight()
                .padding(2.dp),
            contentAlignment = Alignment.Center
        ) {
            // The padded outer box keeps the label's slot width. The inner box fills it and clips
            // to HeaderShape before painting the gray background.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(HeaderShape)
                    .background(grayRowLabel),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = rowName,
                    color = textWhite,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        // Score cells (columns 1-5)
        (1..5).forEach { columnIndex ->
            val cellState = cells.getOrElse(columnIndex) { ScoreCellState() }
            // Cells are read by column index 1..5, so position 0 of each row list is never used
            // here, and a short row list falls back to a default ScoreCellState. isAnnounced is
            // true only when state.announcedCell equals this exact (row, column) pair.
            val isAnnounced = announcedCell == Pair(rowIndex, columnIndex)
            // This is true for every cell in the grid once any cell is announced. It blanks the
            // text of other empty cells and blocks announcing anywhere else.
            val hasAnyAnnouncement = announcedCell != null
            // This binds columnIndex so ScoreCell gets callbacks without parameters. It is
            // remembered per callback and column, like the row-level wrappers.
            val currentOnCellClick: () -> Unit = remember(onCellClick, columnIndex) { { onCellClick(columnIndex) } }
            val currentOnCellRightClick: () -> Unit = remember(onCellAnnounce, columnIndex) { { onCellAnnounce(columnIndex) } }
            val currentOnCellDoubleClick: () -> Unit = remember(onCellDoubleClick, columnIndex) { { onCellDoubleClick(columnIndex) } }

            ScoreCell(
                cellState = cellState,
                rowIndex = rowIndex,
                columnIndex = columnIndex,
                isSumRow = isSumRow,
                isAnnounced = isAnnounced,
                hasAnyAnnouncement = hasAnyAnnouncement,
                rollCount = rollCount,
                modifier = Modifier.width(dimensions.cellWidth),
                onCellClick = currentOnCellClick,
                onCellAnnounce = currentOnCellRightClick,
                onCellDoubleClick = currentOnCellDoubleClick,
            )
        }
    }
}

/**
 * The outer box always takes its full width and padding, even when shouldShowCell is false, so
 * later columns stay aligned. A hidden cell draws nothing and has no click target.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun ScoreCell(
    cellState: ScoreCellState,
    rowIndex: Int,
    columnIndex: Int,
    isSumRow: Boolean,
    isAnnounced: Boolean,
    hasAnyAnnouncement: Boolean,
    rollCount: Int,
    modifier: Modifier = Modifier,
    onCellClick: () -> Unit,
    onCellAnnounce: () -> Unit,
    onCellDoubleClick: () -> Unit,
) {
    // Columns "SEC" (4) and "ANNONCE" (5) are shown after the first roll
    val isEditableColumn = (columnIndex == 4 || columnIndex == 5)
    // Show the cell if it's a sum row, or has a score, or is playable, or is announced
    // For "SEC"/"ANNONCE" columns, also show after the first roll (for 0 display)
    val shouldShowCell = isSumRow
            || cellState.score != null
            || cellState.isPlayable
            || isAnnounced
            || (isEditableColumn && rollCount >= 1)

    // Determine background color based on state
    val backgroundColor = when {
        // Branch order sets priority. A sum row is always gray, and an announced cell shows its
        // announced color even after it gets a score. Example: an empty, non-playable column 4
        // cell at rollCount 1 still gets cellPlayable, but it stays unclickable.
        isSumRow -> grayRowLabel
        isAnnounced -> cellAnnounced
        cellState.score != null -> cellPlayed
        cellState.isPlayable -> cellPlayable
        isEditableColumn && rollCount >= 1 -> cellPlayable // "SEC"/"ANNONCE" after the first roll
        else -> Color.Transparent
    }

    // A score of 0 is checked before the general score branch, so recorded zeros show in red and
    // other scores in dark text. A potential score appears in light gray.
    val textColor = when {
        isSumRow -> textWhite
        cellState.score == 0 -> textRed
        cellState.score != null -> textDark
        cellState.potentialScore != null -> textLightGray
        else -> Color.Transparent
    }

    // Example: column 4, rollCount 1, no score, not playable, no announcement gives "0". The same
    // cell in column 5 gives "" until rollCount is 2. If some other cell is announced, the blank
    // branch comes first and wins over both "0" cases.
    val displayText = when {
        cellState.score != null -> cellState.score.toString()
        // While another cell is announced, other empty cells show nothing
        hasAnyAnnouncement && !isAnnounced -> ""
        // A potential score appears only for playable cells; a non-playable cell with a potential
        // value falls through to the later branches.
        cellState.potentialScore != null && cellState.isPlayable -> cellState.potentialScore.toString()
        // For "SEC" column after first roll, show "0" if not actually playable
        isEditableColumn && columnIndex == 4 && rollCount >= 1 && !cellState.isPlayable -> "0"
        // For "ANNONCE" column after the second roll onward, show "0" if not actually playable
        isEditableColumn && columnIndex == 5 && rollCount > 1 && !cellState.isPlayable -> "0"
        else -> ""
    }

    // Announcing is only possible in the "ANNONCE" column right after the first roll
    val canAnnounce = columnIndex == 5 && rollCount == 1 && cellState.score == null && !isSumRow &&
            (!hasAnyAnnouncement || isAnnounced)

    // canAnnounce needs all of these: column 5, rollCount exactly 1, no score yet, not a sum row,
    // and either no announcement so far or this cell being the one announced. The box's 2dp
    // padding matches the header and label boxes.
    Box(
        modifier = modifier
            .fillMaxHeight()
            .padding(2.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The shadow is drawn first, shifted 2dp right and down, so the body covers all of it
        // except the bottom-right edge. Taps run onCellAnnounce while canAnnounce holds and
        // onCellClick otherwise, so a playable cell eligible for announcing announces instead of
        // scoring. A long press and a double tap both reach onCellDoubleClick, but only when the
        // cell is playable. The cell is enabled only when it is playable or can announce.
        if (shouldShowCell) {
            // Cell shadow (offset right and down)
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .offset(x = 2.dp, y = 2.dp)
                    .clip(RoundedCornerShape(5.dp))
                    .background(cellShadow)
            )

            // Cell body
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(5.dp))
                    .background(backgroundColor)
                    .border(1.dp, cellBorder, RoundedCornerShape(5.dp))
                    .combinedClickable(
                        enabled = cellState.isPlayable || canAnnounce,
                        onLongClick = remember(cellState, onCellDoubleClick) { { if (cellState.isPlayable) onCellDoubleClick() } },
                        onDoubleClick = remember(cellState, onCellDoubleClick) { { if (cellState.isPlayable) onCellDoubleClick() } },
                        onClick = remember(canAnnounce, onCellAnnounce, onCellClick) { { if (canAnnounce) onCellAnnounce() else onCellClick() } },
                    ),
                contentAlignment = Alignment.Center
            ) {
                // An empty displayText creates no Text node. Recorded scores are bold, while
                // potential values and the "0" placeholders use normal weight.
                if (displayText.isNotEmpty()) {
                    Text(
                        text = displayText,
                        color = textColor,
                        fontSize = 14.sp,
                        fontWeight = if (cellState.score != null) FontWeight.Bold else FontWeight.Normal,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}
