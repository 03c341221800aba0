package net.syveria.chris.zenvinex.ui.components

import androidx.compose.ui.unit.Dp

/**
 * Dimensions de la grille classique
 */
data class ClassicGridDimensions(
    val labelWidth: Dp,
    val cellWidth: Dp,
    val cellHeight: Dp,
    val headerHeight: Dp,
    val spacerWidth: Dp
)
