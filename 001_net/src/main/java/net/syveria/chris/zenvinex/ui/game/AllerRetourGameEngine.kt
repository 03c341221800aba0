package net.syveria.chris.zenvinex.ui.game

import net.syveria.chris.zenvinex.game.ScoreCalculator
import net.syveria.chris.zenvinex.ui.components.SUM_ROWS
import net.syveria.chris.zenvinex.ui.components.ScoreCellState

object AllerRetourGameEngine {

    const val ROWS = 19
    const val COLS = 4
    /**
     * Each of the 3 game columns has 14 playable rows, so 3 × 14 = 42 moves.
     */
    const val TOTAL_MOVES = 42

    // Playable rows for descending/ascending columns (skip sum rows)
    val PLAYABLE_ROWS = listOf(0, 1, 2, 3, 4, 5, 8, 9, 10, 11, 12, 13, 14, 15)

    // Column headers
    val COLUMN_HEADERS = listOf("Lib", "Des", "Mon")

    /**
     * Types of columns in Aller Retour mode
     */
    enum class ColumnType {
        LIBRE,      // Column 1
        DESCENDANT, // Column 2
        MONTANT     // Column 3
    }

    /**
     * Get column type based on grid column index (column 0 holds labels)
     */
    fun getColumnType(columnIndex: Int): ColumnType {
        // Column 0 and any out-of-range index also map to LIBRE, so label cells must be filtered
        // by the caller.
        return when (columnIndex) {
            1 -> ColumnType.LIBRE
            2 -> ColumnType.DESCENDANT // Played in PLAYABLE_ROWS order, starting at row 0
            3 -> ColumnType.MONTANT    // Played in reverse PLAYABLE_ROWS order, starting at row 15
            else -> ColumnType.LIBRE
        }
    }

    /**
     * Create empty grid for Aller Retour mode
     */
    fun createEmptyGrid(): AllerRetourScoreGridState = AllerRetourScoreGridState(
        cells = List(ROWS) { List(COLS) { ScoreCellState() } },
        totalScore = 0
    )

    /**
     * Calculate score for a cell based on dice values
     */
    fun calculateScoreForCell(
        diceValues: IntArray,
        row: Int,
        col: Int,
        currentGrid: AllerRetourScoreGridState
    ): Int {
        return when (row) {
            // Upper section (rows 0-5 = 1s to 6s)
            in 0..5 -> ScoreCalculator.calculateNumberScore(diceValues, row + 1)

            // Three of a kind (row 8)
            8 -> ScoreCalculator.calculateBrelan(diceValues)

            // Full house (row 9)
            9 -> ScoreCalculator.calculateFull(diceValues)

            // Straight (row 10)
            10 -> ScoreCalculator.calculateSuite(diceValues)

            // Four of a kind (row 11)
            11 -> ScoreCalculator.calculateCarre(diceValues)

            // Plus (row 12) - Sum of dice IF > Moins (row 13) value
            12 -> {
                val sum = diceValues.sum()
                val moinsValue = currentGrid.cells[13][col].score
                // With Moins still empty, any sum is allowed. With Moins at 12, a sum of 12 scores
                // 0 rather than being refused.
                if (moinsValue == null || sum > moinsValue) {
                    sum
                } else {
                    0 // Can't play if sum <= moins
                }
            }

            // Moins (row 13) - Sum of dice IF < Plus (row 12) value
            13 -> {
                val sum = diceValues.sum()
                val plusValue = currentGrid.cells[12][col].score
                // With Plus at 20, a sum of 20 or more scores 0 while the cell stays playable.
                if (plusValue == null || sum < plusValue) {
                    sum
                } else {
                    0 // Can't play if sum >= plus
                }
            }

            // Row 14 - scored with calculateMoins8
            14 -> ScoreCalculator.calculateMoins8(diceValues)

            // Yam (row 15)
            15 -> ScoreCalculator.calculateYams(diceValues)

            else -> 0
        }
    }

    /**
     * Check if a cell is playable according to Aller Retour rules
     */
    fun isCellPlayable(
        row: Int,
        col: Int,
        currentGrid: AllerRetourScoreGridState,
        playedCells: Set<Pair<Int, Int>>
    ): Boolean {
        // Sum rows are never playable
        if (row in SUM_ROWS) return false

        // Already played
        if (playedCells.contains(row to col)) return false

        val columnType = getColumnType(col)

        return when (columnType) {
            ColumnType.LIBRE -> {
                // Any empty cell in column 1 is playable
                true
            }
            ColumnType.DESCENDANT -> {
                // Only playable if it's the first unplayed row in PLAYABLE_ROWS order
                val nextDescendantRow = PLAYABLE_ROWS.firstOrNull { playedCells.contains(it to col).not() }
                // PLAYABLE_ROWS skips sum rows 6 and 7, so once rows 0 to 5 are played the next
                // allowed row is 8. When every row in the column is played, firstOrNull gives null
                // and no row matches.
                nextDescendantRow == row
            }
            ColumnType.MONTANT -> {
                // Only playable if it's the last unplayed row in PLAYABLE_ROWS order
                val nextMontantRow = PLAYABLE_ROWS.lastOrNull { playedCells.contains(it to col).not() }
                // The ascending column starts at row 15, then 14, and so on down to row 0. When
                // the column is full, lastOrNull gives null, so nothing is playable.
                nextMontantRow == row
            }
        }
    }

    /**
     * Calculate potential scores for all cells given dice values
     */
    fun calculatePotentialScores(
        diceValues: IntArray,
        currentGrid: AllerRetourScoreGridState,
        playedCells: Set<Pair<Int, Int>>,
        rollCount: Int
    ): AllerRetourScoreGridState {
        val newCells = currentGrid.cells.mapIndexed { rowIndex, row ->
            row.mapIndexed { colIndex, cell ->
                if (colIndex == 0) {
                    // Don't modify label column
                    cell
                } else {
                    val isPlayable = isCellPlayable(rowIndex, colIndex, currentGrid, playedCells)
                    // Before the first roll a cell can be flagged playable but shows no potential
                    // score.
                    val potentialScore = if (isPlayable && rollCount > 0) {
                        calculateScoreForCell(diceValues, rowIndex, colIndex, currentGrid)
                    } else {
                        null
                    }

                    cell.copy(
                        isPlayable = isPlayable,
                        potentialScore = potentialScore
                    )
                }
            }
        }
        return currentGrid.copy(cells = newCells)
    }

    /**
     * Place a score in a cell
     */
    fun placeScore(
        row: Int,
        col: Int,
        score: Int,
        currentGrid: AllerRetourScoreGridState,
        playedCells: Set<Pair<Int, Int>>
    ): AllerRetourScoreGridState {
        // Update the cell
        val newCells = currentGrid.cells.mapIndexed { r, rowCells ->
            rowCells.mapIndexed { c, cell ->
                if (r == row && c == col) {
                    cell.copy(
                        score = score,
                        isPlayable = false,
                        potentialScore = null
                    )
                } else {
                    cell
                }
            }
        }.toMutableList()

        fun setSum(sumRowIdx: Int, colIdx: Int, sum: Int) {
            // Rows are read-only lists, so a changed row is copied and swapped into the mutable
            // outer list.
            newCells[sumRowIdx] = newCells[sumRowIdx].toMutableList().also {
                it[colIdx] = it[colIdx].copy(score = sum)
            }
        }

        // Recalculate sums for every game column
        for (colIdx in 1 until COLS) {
            // Upper sum (rows 0-5)
            val totalHaut = (0..5).sumOf { r -> newCells[r][colIdx].score ?: 0 }
            // Every game column is recomputed on each placement, with empty cells counted as 0, so
            // all sums stay consistent with the grid.
            setSum(6, colIdx, totalHaut)

            // Bonus
            val bonus = if (totalHaut > 60) 30 else 0
            // The bonus needs strictly more than 60: an upper total of 60 gives 0, and 61 gives
            // 30.
            setSum(7, colIdx, bonus)

            // Lower sum (rows 8-15)
            val totalBas = (8..15).sumOf { r -> newCells[r][colIdx].score ?: 0 }
            setSum(16, colIdx, totalBas)

            // Upper sum with bonus
            val report = totalHaut + bonus
            setSum(17, colIdx, report)

            // Column total
            setSum(18, colIdx, report + totalBas)
        }

        // Calculate total score (sum of all column totals)
        val totalScore = newCells[18].drop(1).sumOf { it.score ?: 0 }

        // The total adds row 18 of columns 1 to 3 and leaves out the label column.
        return AllerRetourScoreGridState(
            cells = newCells,
            totalScore = totalScore
        )
    }

    /**
     * Get current turn number
     */
    fun getCurrentTurn(playedCells: Set<Pair<Int, Int>>): Int {
        // Turns count from 1, so with no cells played the turn is 1.
        return playedCells.size + 1
    }

    /**
     * Check if game is complete
     */
    fun isGameComplete(playedCells: Set<Pair<Int, Int>>): Boolean {
        // Using >= keeps the game complete even if more than 42 cells are recorded.
        return playedCells.size >= TOTAL_MOVES
    }
}
