package net.syveria.chris.zenvinex.ui.components

import androidx.compose.ui.unit.Dp

/** Label, cell and header dimensions for the grid. */
data class GridDimensions(
    val labelWidth: Dp,
    val cellWidth: Dp,
    val cellHeight: Dp,
    val headerHeight: Dp,
)
