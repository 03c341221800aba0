/*
 * Draws small bar charts from Compose layout boxes rather than a canvas. MiniBarChart turns each
 * BarEntry into an equal-width column whose coloured segments are stacked and scaled against the
 * largest entry total, with optional value text above each bar and thinned-out labels below.
 * ChartLegend draws a row of colour swatches with text, which a caller can match to the segment
 * colours. The two functions share no state.
 */
package net.syveria.chris.zenvinex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Minimal stacked/plain bar chart drawn with Compose primitives.
 *
 * @param entries one entry per bar (x axis)
 * @param modifier layout modifier — control height via [chartHeight]
 * @param chartHeight Height of the bar area in dp
 * @param showValues When true, draws the total value above each bar
 * @param labelEvery Draw labels for every N-th entry (1 = all, 2 = every other)
 */
@Composable
fun MiniBarChart(
    entries: List<BarEntry>,
    modifier: Modifier = Modifier,
    chartHeight: Dp = 140.dp,
    showValues: Boolean = true,
    labelEvery: Int = 1
) {
    // Returning early emits nothing for an empty list, and it also keeps maxOf from throwing on an
    // empty collection.
    if (entries.isEmpty()) return
    // Forcing the value to at least 1 keeps the later division from going by zero when every total
    // is zero or negative.
    val maxValue = (entries.maxOf { it.total }).coerceAtLeast(1)

    // Bottom alignment makes the bar areas of all columns line up on the same baseline.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.Bottom
    ) {
        // Weight 1f gives every entry the same width, whatever its label length or value.
        entries.forEachIndexed { index, entry ->
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The value slot is kept even when total is not positive, so bars without a number
                // still line up with their neighbours.
                if (showValues) {
                    Text(
                        text = if (entry.total > 0) entry.total.toString() else "",
                        color = Color(0xFF757575),
                        fontSize = 9.sp,
                        maxLines = 1
                    )
                }
                // This fixed-height box is the full scale. A bar whose total equals maxValue fills
                // it, and shorter bars sit at its bottom.
                Box(
                    modifier = Modifier.height(chartHeight),
                    contentAlignment = Alignment.BottomCenter
                ) {
                    // Draw bar from bottom
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(topStart = 3.dp, topEnd = 3.dp)),
                        verticalArrangement = Arrangement.Bottom,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Render segments from bottom to top
                        entry.segments.reversed().forEach { segment ->
                            if (segment.value > 0) {
                                // A segment's height is proportional to its value. For example,
                                // with chartHeight 140dp, maxValue 20 and a value of 5, the box is
                                // 140 * 5 / 20 = 35dp. Reversing the list puts its first segment
                                // at the bottom of the stack, and segments that are not positive
                                // are skipped.
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(chartHeight * segment.value / maxValue)
                                        .background(segment.color)
                                )
                            }
                        }
                    }
                }
                // labelEvery is the divisor here, so it must be at least 1. With 2, only entries
                // 0, 2, 4 and so on get labels.
                val showLabel = index % labelEvery == 0
                // The Text is always emitted, with empty text for hidden labels, so every column
                // keeps the same label height.
                Text(
                    text = if (showLabel) entry.label else "",
                    modifier = Modifier.padding(top = 2.dp),
                    color = Color(0xFF757575),
                    fontSize = 9.sp,
                    textAlign = TextAlign.Center,
                    maxLines = 1
                )
            }
        }
    }
}

/** Horizontal chart legend. */
@Composable
fun ChartLegend(items: List<Pair<String, Color>>, modifier: Modifier = Modifier) {
    androidx.compose.foundation.layout.Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each pair becomes one swatch followed by its label, and the pairs are spaced 12dp apart.
        items.forEach { (label, color) ->
            androidx.compose.foundation.layout.Row(verticalAlignment = Alignment.CenterVertically) {
                // The 9dp swatch shows the colour that a bar segment of the same colour uses.
                Box(
                    modifier = Modifier
                        .size(9.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(color)
                )
                Text(
                    text = label,
                    modifier = Modifier.padding(start = 4.dp),
                    color = Color(0xFF616161),
                    fontSize = 11.sp
                )
            }
        }
    }
}
