package net.syveria.chris.zenvinex.ui.game

import net.syveria.chris.zenvinex.game.ScoreCalculator
import net.syveria.chris.zenvinex.ui.components.ColumnType
import net.syveria.chris.zenvinex.ui.components.ScoreCellState
import net.syveria.chris.zenvinex.ui.components.ScoreGridState
import net.syveria.chris.zenvinex.ui.components.getColumnType

object GameEngine {
    const val ROWS = 19
    const val COLUMNS = 6

    const val ROW_UN = 0
    const val ROW_DEUX = 1
    const val ROW_TROIS = 2
    const val ROW_QUATRE = 3
    const val ROW_CINQ = 4
    const val ROW_SIX = 5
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

    val PLAYABLE_ROWS = listOf(
        ROW_UN, ROW_DEUX, ROW_TROIS, ROW_QUATRE, ROW_CINQ, ROW_SIX, // rows 0..5
        ROW_BRELAN, ROW_FULL, ROW_SUITE, ROW_CARRE,                   // rows 8..11
        ROW_PLUS, ROW_MOINS, ROW_MOINS8, ROW_YAMS                    // rows 12..15
    )

    val SUM_ROWS = listOf(
        ROW_TOTAL_HAUT, ROW_BONUS,   // rows 6..7
        ROW_TOTAL_BAS,               // row 16
        ROW_REPORT,                  // row 17
        ROW_TOTAL_GENERAL            // row 18
    )

    fun createEmptyGrid(): ScoreGridState {
        val cells = List(ROWS) { row ->
            List(COLUMNS) { col ->
                ScoreCellState(
                    score = if (SUM_ROWS.contains(row) && col > 0) 0 else null,
                    isPlayable = false,
                    potentialScore = null
                )
            }
        }
        return ScoreGridState(cells = cells, totalScore = 0)
    }

    fun calculatePotentialScores(
        diceValues: IntArray,
        currentGrid: ScoreGridState,
        playedCells: Set<Pair<Int, Int>>,
        rollCount: Int = 0,
        announcedCell: Pair<Int, Int>? = null
    ): ScoreGridState {
        // Check if this is a mid-roll state (empty dice values)
        val isMidRoll = diceValues.all { it == 0 }
        
        if (isMidRoll) {
            // Mid-roll: preserve current grid state, don't calculate potentials
            return currentGrid
        }
        
        // Normal post-roll calculation
        val nextDescendantRow = findNextDescendantRow(playedCells)
        val nextMontantRow = findNextMontantRow(playedCells)

        val newCells = currentGrid.cells.mapIndexed { row, rowCells ->
            rowCells.mapIndexed { col, cell ->
                when {
                    // Column 0 holds labels and is never scored.
                    col == 0 -> cell // label column
                    playedCells.contains(Pair(row, col)) -> {
                        // Already played cell - keep current state
                        cell
                    }
                    SUM_ROWS.contains(row) -> {
                        // Sum rows are calculated automatically, don't make them playable
                        cell
                    }
                    else -> {
                        // Check if this cell can be played
                        val canPlay = isCellPlayable(row, col, rollCount, playedCells, 
                                                   nextDescendantRow, nextMontantRow, announcedCell)
                        if (canPlay) {
                            // Calculate potential score but don't place it yet
                            val columnType = getColumnType(col)
                            val potentialScore = when {
                                // SEC and ANNONCE cells stay selectable after the first roll but
                                // are offered at 0, so the player can still sacrifice one.
                                columnType == ColumnType.SEC && rollCount > 1 -> 0 // SEC can only be played on first roll
                                columnType == ColumnType.ANNONCE && rollCount > 1 && announcedCell == null -> 0 // ANNONCÉ can only be played on first roll
                                // Once a cell is announced, every other ANNONCE cell scores 0.
                                // isCellPlayable already makes those cells unplayable, so this
                                // branch never changes a value shown to the player.
                                columnType == ColumnType.ANNONCE && announcedCell != null && 
                                    announcedCell != Pair(row, col) -> 0 // Can only score the announced cell
                                else -> calculateScoreForCell(diceValues, row, col, currentGrid)
                            }
                            cell.copy(isPlayable = true, potentialScore = potentialScore)
                        } else {
                            cell.copy(isPlayable = false, potentialScore = null)
                        }
                    }
                }
            }
        }

        // The announcement is stored on the grid so it survives between rolls.
        return currentGrid.copy(cells = newCells, announcedCell = announcedCell)
    }

    private fun isCellPlayable(
        row: Int,
        col: Int,
        rollCount: Int,
        playedCells: Set<Pair<Int, Int>>,
        nextDescendantRow: Int?,
        nextMontantRow: Int?,
        announcedCell: Pair<Int, Int>?
    ): Boolean {
        // Cell must not be already played
        if (playedCells.contains(Pair(row, col))) return false
        
        // Sum rows must not be playable (they auto-calculate)
        if (SUM_ROWS.contains(row)) return false
        
        // Cannot play any cells before first roll
        if (rollCount == 0) return false
        
        // Apply column-specific rules based on column type
        val columnType = getColumnType(col)
        return when (columnType) {
            ColumnType.LIBRE -> true // Can be played anytime
            // Only the single next row is open. When the column is full, the result is null and no
            // cell in it is playable.
            ColumnType.DESCENDANT -> nextDescendantRow != null && nextDescendantRow == row
            ColumnType.MONTANT -> nextMontantRow != null && nextMontantRow == row
            ColumnType.SEC -> true
            ColumnType.ANNONCE -> {
                // If a cell has been announced, only that cell can be played
                if (announcedCell != null) {
                    announcedCell == Pair(row, col)
                } else {
                    // No cell announced yet - this is the announcement attempt
                    true
                }
            }
        }
    }

    fun findNextDescendantRow(playedCells: Set<Pair<Int, Int>>): Int? {
        // Column 2 descends from row PLAYABLE_ROWS.first() to PLAYABLE_ROWS.last()
        val col = 2
        // Rows follow PLAYABLE_ROWS order, so rows 6 and 7 are skipped. After ROW_SIX comes
        // ROW_BRELAN.
        for (row in PLAYABLE_ROWS) {
            if (!playedCells.contains(Pair(row, col))) {
                return row
            }
        }
        return null
    }

    fun findNextMontantRow(playedCells: Set<Pair<Int, Int>>): Int? {
        // Column 3 ascends from row PLAYABLE_ROWS.last() to PLAYABLE_ROWS.first()  
        val col = 3
        // This walks the same list backwards, so the column fills from ROW_YAMS up to ROW_UN.
        for (row in PLAYABLE_ROWS.reversed()) {
            if (!playedCells.contains(Pair(row, col))) {
                return row
            }
        }
        return null
    }

    fun calculateScoreForCell(
        diceValues: IntArray,
        row: Int,
        col: Int,
        currentGrid: ScoreGridState
    ): Int {
        return when (row) {
            // Number rows (0-5) - count occurrences × number
            ROW_UN -> ScoreCalculator.calculateNumberScore(diceValues, 1)
            ROW_DEUX -> ScoreCalculator.calculateNumberScore(diceValues, 2)
            ROW_TROIS -> ScoreCalculator.calculateNumberScore(diceValues, 3)
            ROW_QUATRE -> ScoreCalculator.calculateNumberScore(diceValues, 4)
            ROW_CINQ -> ScoreCalculator.calculateNumberScore(diceValues, 5)
            ROW_SIX -> ScoreCalculator.calculateNumberScore(diceValues, 6)
            
            // Combination rows
            ROW_BRELAN -> ScoreCalculator.calculateBrelan(diceValues)
            ROW_FULL -> ScoreCalculator.calculateFull(diceValues)
            ROW_SUITE -> ScoreCalculator.calculateSuite(diceValues)
            ROW_CARRE -> ScoreCalculator.calculateCarre(diceValues)
            
            // Special rows - conditional
            ROW_PLUS -> {
                val sum = ScoreCalculator.calculateSum(diceValues)
                // Cannot score if already scored MOINS in same column with higher or equal score
                val moinsScore = currentGrid.cells[ROW_MOINS][col].score
                // PLUS must beat MOINS in the same column. For example, with MOINS at 12, a sum of
                // 12 scores 0 and a sum of 13 scores 13.
                if (moinsScore != null && moinsScore >= sum) 0 else sum
            }
            ROW_MOINS -> {
                val sum = ScoreCalculator.calculateSum(diceValues)
                // Cannot score if already scored PLUS in same column with lower or equal score
                val plusScore = currentGrid.cells[ROW_PLUS][col].score
                // This is the mirror rule. With PLUS at 20, a sum of 20 scores 0 and a sum of 19
                // scores 19.
                if (plusScore != null && plusScore <= sum) 0 else sum
            }
            ROW_MOINS8 -> ScoreCalculator.calculateMoins8(diceValues)
            ROW_YAMS -> ScoreCalculator.calculateYams(diceValues)
            
            else -> 0
        }
    }

    fun placeScore(
        row: Int,
        col: Int,
        score: Int,
        currentGrid: ScoreGridState,
        playedCells: MutableSet<Pair<Int, Int>>
    ): ScoreGridState {
        // Mark cell as played
        playedCells.add(Pair(row, col))

        // Update the cell with the actual score
        val newCells = currentGrid.cells.mapIndexed { r, rowCells ->
            rowCells.mapIndexed { c, cell ->
                if (r == row && c == col) {
                    cell.copy(score = score, isPlayable = false, potentialScore = null)
                } else {
                    // Clear all other potential scores
                    cell.copy(isPlayable = false, potentialScore = null)
                }
            }
        }

        var updatedGrid = currentGrid.copy(cells = newCells)

        // Update sum rows
        updatedGrid = updateTotals(updatedGrid, col)

        return updatedGrid
    }

    private fun updateTotals(grid: ScoreGridState, col: Int): ScoreGridState {
        var totalHaut = 0
        var totalBas = 0

        // Calculate TOTAL HAUT (rows 0-5)
        for (row in ROW_UN..ROW_SIX) {
            // Empty cells count as 0, so partial columns still produce a running total.
            grid.cells[row][col].score?.let { totalHaut += it }
        }

        // Calculate BONUS
        val bonus = if (totalHaut >= 61) 30 else 0

        // Calculate TOTAL BAS (rows 8-15)
        val bottomRows = listOf(ROW_BRELAN, ROW_FULL, ROW_SUITE, ROW_CARRE, ROW_PLUS, ROW_MOINS, ROW_MOINS8, ROW_YAMS)
        for (row in bottomRows) {
            grid.cells[row][col].score?.let { totalBas += it }
        }

        // Calculate REPORT
        val report = totalHaut + bonus

        // Calculate TOTAL GENERAL
        val totalGeneral = report + totalBas

        // Update sum row cells
        val newCells = grid.cells.mapIndexed { row, rowCells ->
            rowCells.mapIndexed { c, cell ->
                when {
                    row == ROW_TOTAL_HAUT && c == col -> cell.copy(score = totalHaut)
                    row == ROW_BONUS && c == col -> cell.copy(score = bonus)
                    row == ROW_TOTAL_BAS && c == col -> cell.copy(score = totalBas)
                    row == ROW_REPORT && c == col -> cell.copy(score = report)
                    row == ROW_TOTAL_GENERAL && c == col -> cell.copy(score = totalGeneral)
                    else -> cell
                }
            }
        }

        // Calculate total score (sum of all TOTAL GENERAL values across columns)
        var totalScore = 0
        // Only the played column was recomputed above. The other columns keep the totals from
        // their own last placement, so summing every column here gives the full score.
        for (c in 1 until COLUMNS) { // Skip label column
            newCells[ROW_TOTAL_GENERAL][c].score?.let { totalScore += it }
        }

        return grid.copy(cells = newCells, totalScore = totalScore)
    }

    fun isGameComplete(playedCells: Set<Pair<Int, Int>>): Boolean {
        // Game is complete when all playable cells of every scoring column are filled
        return playedCells.size >= 70 // 14 cells × 5 columns = 70
    }

    fun getCurrentTurn(playedCells: Set<Pair<Int, Int>>): Int {
        // Each turn places exactly one cell, so the turn number is derived from the count of
        // played cells.
        return playedCells.size + 1
    }
}
