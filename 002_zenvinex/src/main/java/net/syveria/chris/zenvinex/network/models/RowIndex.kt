/*
 * Gives each Yams score card row a fixed zero-based index, numbered 0 through 18 with no gaps or
 * repeats.
 */
package net.syveria.chris.zenvinex.network.models

/**
 * Object RowIndex containing constants for Yams score card rows
 */
object RowIndex {
    const val ROW_1S = 0
    const val ROW_2S = 1
    const val ROW_3S = 2
    const val ROW_4S = 3
    const val ROW_5S = 4
    const val ROW_6S = 5
    const val ROW_TOTAL_HAUT = 6
    const val ROW_BONUS = 7
    const val ROW_BRELAN = 8
    const val ROW_FULL = 9
    const val ROW_SUITE = 10
    const val ROW_CARRE = 11
    const val ROW_PLUS = 12
    const val ROW_MOINS = 13
    const val ROW_MOINS8 = 14
    const val ROW_YAMS = 15
    const val ROW_TOTAL_BAS = 16
    const val ROW_REPORT = 17
    const val ROW_TOTAL_GENERAL = 18
    /**
     * One past the last index (ROW_TOTAL_GENERAL = 18), so a column holding every row needs 19
     * slots.
     */
    const val COLUMN_SIZE = 19
}
