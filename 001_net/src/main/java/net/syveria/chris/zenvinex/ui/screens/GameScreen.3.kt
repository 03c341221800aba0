package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import net.syveria.chris.zenvinex.database.models.ScoreCategory
import net.syveria.chris.zenvinex.ui.components.RemarkableScoreType
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.col_annonce
import zenvinex.composeapp.generated.resources.col_descendant
import zenvinex.composeapp.generated.resources.col_libre
import zenvinex.composeapp.generated.resources.col_montant
import zenvinex.composeapp.generated.resources.col_sec

// Helpers that map score categories to colours, build the localized column names for the
// celebration display, and detect remarkable scores for a given row.

private fun getScoreCategoryColor(category: ScoreCategory) = when (category) {
    // The when is exhaustive, so a new ScoreCategory will not compile until it has a colour.
    ScoreCategory.BLANC -> Color.White
    ScoreCategory.JAUNE -> Color(0xFFE8EA43)
    ScoreCategory.VERT -> Color(0xFF24CB24)
    ScoreCategory.BLEU -> Color(0xFF2C2CE4)
    ScoreCategory.ROUGE -> Color(0xFFE92222)
    ScoreCategory.NOIR -> Color(0xFF333333)
}

private fun getScoreCategoryTextColor(category: ScoreCategory) = when (category) {
    // White and yellow backgrounds get dark text for contrast; every other category gets white.
    ScoreCategory.BLANC, ScoreCategory.JAUNE -> Color(0xFF333333)
    else -> Color.White
}

@Composable
private fun localizedCelebrationColumnNames(): List<String> = listOf(
    "",
    stringResource(Res.string.col_libre),
    stringResource(Res.string.col_descendant),
    stringResource(Res.string.col_montant),
    stringResource(Res.string.col_sec),
    stringResource(Res.string.col_annonce)
)

private fun detectRemarkableScore(row: Int, score: Int): net.syveria.chris.zenvinex.ui.components.RemarkableScoreType? {
    // A score of zero never triggers a celebration, even in a row that would otherwise match.
    if (score == 0) return null
    // Only rows 8 to 11, 14 and 15 have a celebration type; every other row returns null.
    return when (row) {
        8 -> net.syveria.chris.zenvinex.ui.components.RemarkableScoreType.BRELAN
        9 -> net.syveria.chris.zenvinex.ui.components.RemarkableScoreType.FULL
        10 -> net.syveria.chris.zenvinex.ui.components.RemarkableScoreType.SUITE
        11 -> net.syveria.chris.zenvinex.ui.components.RemarkableScoreType.CARRE
        14 -> net.syveria.chris.zenvinex.ui.components.RemarkableScoreType.MOINS_8
        15 -> net.syveria.chris.zenvinex.ui.components.RemarkableScoreType.YAMS
        else -> null
    }
}
