package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.ui.unit.dp
import net.syveria.chris.zenvinex.ui.components.RemarkableScoreType

private val STATUS_BAR_PADDING = 0.dp
private val NAVIGATION_BAR_PADDING = 4.dp // Padding below navigation bar (gesture/button area)

/**
 * Détecte si un score est "remarquable" dans le mode Classic.
 * @param row La ligne de la décomposition (0-7)
 * @param score Le score calculé
 * @return Le type de score remarquable ou null
 */
private fun detectClassicRemarkableScore(row: Int, score: Int): RemarkableScoreType? {
    // A zero score is never remarkable, even on rows 0-3, 6 and 7, which otherwise map to a type.
    if (score == 0) return null

    // Rows 4 and 5 have no remarkable type
    return when (row) {
        // Any row outside 0-7 also falls to else and returns null.
        0 -> RemarkableScoreType.BRELAN
        1 -> RemarkableScoreType.FULL
        2 -> RemarkableScoreType.SUITE
        3 -> RemarkableScoreType.CARRE
        6 -> RemarkableScoreType.MOINS_8
        7 -> RemarkableScoreType.YAMS
        else -> null
    }
}
