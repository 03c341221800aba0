/*
 * Maps score-sheet rows to remarkable score kinds, each with a display label and icon key;
 * fromRowAndScore turns a row index and its score into one of these kinds, or null.
 */
package net.syveria.chris.zenvinex.game

/**
 * Types de scores remarquables avec icônes
 */
enum class RemarkableScoreType(
    val rowIndex: Int,
    val displayName: String,
    val iconName: String
) {
    BONUS(7, "Bonus", "bonus"),
    BRELAN(8, "Brelan", "brelan"),
    FULL(9, "Full", "full"),
    SUITE(10, "Suite", "suite"),
    CARRE(11, "Carré", "carre"),
    MOINS_8(14, "-8", "moins8"),
    YAMS(15, "Yams", "yams");
    
    val isExceptional: Boolean
        get() = this == YAMS || this == MOINS_8
    
    companion object {
        fun fromRowAndScore(row: Int, score: Int, upperSectionTotal: Int = 0): RemarkableScoreType? {
            // A zero or negative score is never remarkable, whatever the row.
            if (score <= 0) return null
            
            return when (row) {
                // Row 7 counts only at exactly 30: a score of 30 gives BONUS, and 25 gives null.
                7 -> if (score == 30) BONUS else null
                8 -> BRELAN
                9 -> FULL
                10 -> SUITE
                11 -> CARRE
                14 -> MOINS_8
                15 -> YAMS
                else -> null
            }
        }
    }
}
