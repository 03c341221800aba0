package net.syveria.chris.zenvinex.ui.components

import androidx.compose.ui.graphics.Color

/**
 * Segment dans une barre du graphique
 */
data class BarSegment(
    val value: Int,
    val color: Color
)
