package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.ui.unit.dp
import net.syveria.chris.zenvinex.ui.components.RemarkableScoreType

// Maps a scorecard row to its remarkable score type; a zero score is never remarkable.
private fun detectAllerRetourRemarkableScore(row: Int, score: Int): RemarkableScoreType? {
    if (score == 0) return null
    // Only rows 8 to 11, 14 and 15 have a type; every other row, including 12 and 13, returns
    // null.
    val detectedType = when (row) {
        8 -> RemarkableScoreType.BRELAN
        9 -> RemarkableScoreType.FULL
        10 -> RemarkableScoreType.SUITE
        11 -> RemarkableScoreType.CARRE
        14 -> RemarkableScoreType.MOINS_8
        15 -> RemarkableScoreType.YAMS
        else -> null
    }
    return detectedType
}

private val STATUS_BAR_PADDING = 0.dp
private val NAVIGATION_BAR_PADDING = 4.dp
