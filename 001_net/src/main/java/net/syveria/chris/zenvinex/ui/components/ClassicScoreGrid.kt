/*
 * Draws a two-sided scorecard as a scrollable Compose grid: a header row, then ten data rows, each
 * holding a label and value cell for the left side, a spacer, and a label and value cell for the
 * right side. Sizes are worked out from the available width by calculateClassicGridDimensions
 * inside BoxWithConstraints and passed down to every row and cell. Scores, potential scores and
 * played flags come from ClassicScoreGridState indexed by row 0 to 9, while ClassicGameEngine's
 * playable-row sets decide which cells take input. A long press or double tap on a playable cell
 * reports its row index through that side's callback.
 */
package net.syveria.chris.zenvinex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import net.syveria.chris.zenvinex.ui.game.ClassicGameEngine
import net.syveria.chris.zenvinex.ui.game.ClassicScoreGridState
import net.syveria.chris.zenvinex.ui.theme.cellBorder
import net.syveria.chris.zenvinex.ui.theme.cellPlayable
import net.syveria.chris.zenvinex.ui.theme.cellPlayed
import net.syveria.chris.zenvinex.ui.theme.cellShadow
import net.syveria.chris.zenvinex.ui.theme.grayRowLabel
import net.syveria.chris.zenvinex.ui.theme.textDark
import net.syveria.chris.zenvinex.ui.theme.textLightGray
import net.syveria.chris.zenvinex.ui.theme.textRed
import net.syveria.chris.zenvinex.ui.theme.textWhite
import net.syveria.chris.zenvinex.ui.theme.yellowLibre
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.bas
import zenvinex.composeapp.generated.resources.bonus
import zenvinex.composeapp.generated.resources.brelan
import zenvinex.composeapp.generated.resources.carre
import zenvinex.composeapp.generated.resources.cinq
import zenvinex.composeapp.generated.resources.deux
import zenvinex.composeapp.generated.resources.full
import zenvinex.composeapp.generated.resources.haut
import zenvinex.composeapp.generated.resources.lib
import zenvinex.composeapp.generated.resources.moins
import zenvinex.composeapp.generated.resources.moins8
import zenvinex.composeapp.generated.resources.plus
import zenvinex.composeapp.generated.resources.quatre
import zenvinex.composeapp.generated.resources.report
import zenvinex.composeapp.generated.resources.six
import zenvinex.composeapp.generated.resources.suite
import zenvinex.composeapp.generated.resources.trois
import zenvinex.composeapp.generated.resources.un
import zenvinex.composeapp.generated.resources.yams

/**
 * Only the top-end and bottom-start corners are rounded; header and label backgrounds share this
 * shape.
 */
private val HeaderShape = RoundedCornerShape(topStart = 0.dp, topEnd = 20.dp, bottomEnd = 0.dp, bottomStart = 20.dp)

/**
 * Each side needs one label of 1.3 units plus one value cell of 1 unit, hence a divisor of 4.6.
 * For 400dp the usable width is 380dp and a unit is about 82.6dp, so the value cell clamps to
 * 65dp, the label is 84.5dp, the row is clamped to 40dp and the header is 36dp. For 300dp the unit
 * is about 60.9dp and stays unclamped, giving a label of about 79.1dp and a row of about 39.6dp.
 */
fun calculateClassicGridDimensions(availableWidth: Dp): ClassicGridDimensions {
    val horizontalPadding = 8.dp
    val spacerWidth = 12.dp
    val usableWidth = availableWidth - horizontalPadding - spacerWidth

    val labelRatio = 1.3f
    val divisor = (labelRatio + 1) * 2
    val unitWidth = usableWidth / divisor

    val valueWidth = unitWidth.coerceIn(50.dp, 65.dp)
    val labelWidth = (valueWidth * labelRatio).coerceIn(65.dp, 85.dp)
    val rowHeight = (valueWidth * 0.65f).coerceIn(32.dp, 40.dp)

    return ClassicGridDimensions(
        labelWidth = labelWidth,
        cellWidth = valueWidth,
        cellHeight = rowHeight,
        headerHeight = rowHeight * 0.9f,
        spacerWidth = spacerWidth
    )
}

/**
 * The list holds ten entries, one per data row, indexed by row number. The first two entries are
 * empty because ClassicDataRow hides the left labels of rows 0 and 1.
 */
@Composable
fun localizedClassicLeftRowNames(): List<String> = listOf(
    "", "",
    stringResource(Res.string.un), stringResource(Res.string.deux), stringResource(Res.string.trois), stringResource(Res.string.quatre),
    stringResource(Res.string.cinq), stringResource(Res.string.six), stringResource(Res.string.haut), stringResource(Res.string.bonus)
)

/**
 * The list holds ten entries indexed by row, like the left list, but none of the right-side labels
 * is ever hidden.
 */
@Composable
fun localizedClassicRightRowNames(): List<String> = listOf(
    stringResource(Res.string.brelan), stringResource(Res.string.full), stringResource(Res.string.suite), stringResource(Res.string.carre),
    stringResource(Res.string.plus), stringResource(Res.string.moins), stringResource(Res.string.moins8), stringResource(Res.string.yams),
    stringResource(Res.string.bas), stringResource(Res.string.report)
)

/**
 * Each click callback gets the row index from 0 to 9 of the cell that was long-pressed or
 * double-tapped.
 */
@Composable
fun ClassicScoreGrid(
    state: ClassicScoreGridState,
    onLeftCellClick: (Int) -> Unit = {},
    onRightCellClick: (Int) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // The same string heads both value columns.
    val currentLibre = stringResource(Res.string.lib)
    val leftRowNames = localizedClassicLeftRowNames()
    val rightRowNames = localizedClassicRightRowNames()

    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        // Keyed on maxWidth, so the dimensions are recomputed only when the available width
        // changes, not on every recomposition.
        val dimensions = remember(maxWidth) {
            calculateClassicGridDimensions(maxWidth)
        }

        // At the largest sizes the header plus ten 40dp rows need 436dp before padding, so the
        // column scrolls when the screen is shorter than that.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            ClassicHeaderRow(dimensions, currentLibre)

            // The count of 10 must match the size of both name lists and every state array, since
            // each row indexes them directly.
            repeat(10) { row ->
                ClassicDataRow(
                    row = row,
                    state = state,
                    leftRowNames = leftRowNames,
                    rightRowNames = rightRowNames,
                    dimensions = dimensions,
                    onLeftCellClick = onLeftCellClick,
                    onRightCellClick = onRightCellClick
                )
            }
        }
    }
}

@Composable
private fun ClassicHeaderRow(dimensions: ClassicGridDimensions, libHeader: String) {
    // The layout mirrors a data row (empty label-width box, value header, spacer, repeated) so
    // each header lines up above its value column.
    Row(modifier = Modifier.height(dimensions.headerHeight), verticalAlignment = Alignment.CenterVertically) {
        Box(modifier = Modifier.width(dimensions.labelWidth).fillMaxHeight().padding(2.dp))

        Box(modifier = Modifier.width(dimensions.cellWidth).fillMaxHeight().padding(2.dp), contentAlignment = Alignment.Center) {
            Box(modifier = Modifier.fillMaxSize().clip(HeaderShape).background(yellowLibre), contentAlignment = Alignment.Center) {
                Text(text = libHeader, color = textDark, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }

        Spacer(modifier = Modifier.width(dimensions.spacerWidth))

        Box(modifier = Modifier.width(dimensions.labelWidth).fillMaxHeight().padding(2.dp))

        Box(modifier = Modifier.width(dimensions.cellWidth).fillMaxHeight().padding(2.dp), contentAlignment = Alignment.Center) {
            Box(modifier = Modifier.fillMaxSize().clip(HeaderShape).background(yellowLibre), contentAlignment = Alignment.Center) {
                Text(text = libHeader, color = textDark, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
private fun ClassicDataRow(
    row: Int,
    state: ClassicScoreGridState,
    leftRowNames: List<String>,
    rightRowNames: List<String>,
    dimensions: ClassicGridDimensions,
    onLeftCellClick: (Int) -> Unit,
    onRightCellClick: (Int) -> Unit
) {
    // Rows 0 and 1 are blanked on the left only, and rows 8 and 9 render as sum cells on both
    // sides. A cell is playable only while its row is in the side's playable set and not yet
    // played.
    Row(modifier = Modifier.height(dimensions.cellHeight), verticalAlignment = Alignment.CenterVertically) {
        // Side A
        ClassicLabelCell(leftRowNames[row], row < 2, dimensions)
        // Arguments are score, potential, played, playable, isSum, isEmpty, dimensions and click,
        // in that order.
        ClassicValueCell(
            state.leftScores[row], state.leftPotentialScores[row], state.leftPlayed[row],
            ClassicGameEngine.LEFT_PLAYABLE_ROWS.contains(row) && !state.leftPlayed[row],
            row >= 8, row < 2, dimensions, { onLeftCellClick(row) }
        )

        Spacer(modifier = Modifier.width(dimensions.spacerWidth))

        // Side B
        ClassicLabelCell(rightRowNames[row], false, dimensions)
        // The right side passes isEmpty as false, so its cells hide only when they are neither
        // sum, played nor playable.
        ClassicValueCell(
            state.rightScores[row], state.rightPotentialScores[row], state.rightPlayed[row],
            ClassicGameEngine.RIGHT_PLAYABLE_ROWS.contains(row) && !state.rightPlayed[row],
            row >= 8, false, dimensions, { onRightCellClick(row) }
        )
    }
}

@Composable
private fun ClassicLabelCell(text: String, isEmpty: Boolean, dimensions: ClassicGridDimensions) {
    // The outer box keeps its width even when empty, so blank rows do not shift the columns.
    Box(modifier = Modifier.width(dimensions.labelWidth).fillMaxHeight().padding(2.dp), contentAlignment = Alignment.Center) {
        if (!isEmpty) {
            Box(modifier = Modifier.fillMaxSize().clip(HeaderShape).background(grayRowLabel), contentAlignment = Alignment.Center) {
                Text(text = text, color = textWhite, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
private fun ClassicValueCell(
    score: Int, potentialScore: Int, isPlayed: Boolean, isPlayable: Boolean,
    isSum: Boolean, isEmpty: Boolean, dimensions: ClassicGridDimensions, onClick: () -> Unit
) {
    // A cell that is neither sum, played nor playable draws nothing but still takes its width.
    val isVisible = isSum || isPlayed || isPlayable
    Box(modifier = Modifier.width(dimensions.cellWidth).fillMaxHeight().padding(2.dp)) {
        if (!isEmpty && isVisible) {
            // The checks run in a fixed order: a sum cell takes the label gray even if flagged
            // played, and a played cell never shows the playable color.
            val bg = if (isSum) grayRowLabel else if (isPlayed) cellPlayed else if (isPlayable) cellPlayable else Color.Transparent
            // Played and sum cells show the stored score; a playable cell previews its potential
            // score. For example, a potential of 12 shows "12", while a potential of 0 shows "0".
            val txt = if (isPlayed) score.toString() else if (isSum) score.toString() else if (isPlayable && potentialScore > 0) potentialScore.toString() else if (isPlayable) "0" else ""
            // A zero score stands out in red whether it is already played or only potential; other
            // previews are light gray.
            val txtColor = if (isSum) textWhite else if (isPlayed && score == 0) textRed else if (isPlayed) textDark else if (isPlayable && potentialScore == 0) textRed else if (isPlayable) textLightGray else Color.Transparent

            // The shadow is drawn first and shifted 2dp right and down, so the main box stacked
            // above leaves a shadow edge showing.
            Box(modifier = Modifier.fillMaxSize().offset(2.dp, 2.dp).clip(RoundedCornerShape(5.dp)).background(cellShadow))
            // Only playable non-sum cells react to input. The single tap is an empty handler, so a
            // stray tap never scores; only a long press or double tap calls onClick.
            Box(
                modifier = Modifier.fillMaxSize()
                    .clip(RoundedCornerShape(5.dp))
                    .background(bg)
                    .border(1.dp, cellBorder, RoundedCornerShape(5.dp))
                    .then(if (isPlayable && !isSum) Modifier.combinedClickable(onLongClick = { onClick() }, onDoubleClick = { onClick() }, onClick = {}) else Modifier),
                contentAlignment = Alignment.Center
            ) {
                // Bold marks settled values, such as sums and played scores, while previews stay
                // in normal weight.
                Text(text = txt, color = txtColor, fontSize = 14.sp, fontWeight = if (isSum || isPlayed) FontWeight.Bold else FontWeight.Normal, textAlign = TextAlign.Center)
            }
        }
    }
}
