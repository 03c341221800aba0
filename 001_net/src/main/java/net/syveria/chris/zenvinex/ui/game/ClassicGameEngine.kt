package net.syveria.chris.zenvinex.ui.game

import net.syveria.chris.zenvinex.game.ScoreCalculator

/**
 * Moteur de jeu pour les parties classiques du Yams Double
 *
 * Cette classe gère toute la logique de la grille de score pour une partie classique.
 *
 * Chaque joueur voit sa propre grille avec :
 * - Colonne gauche (0-9) : Cases 1-6 (lignes 2-7), Total haut, Bonus
 * - Colonne droite (0-9) : Figures (Brelan, Full, Suite, Carré, +, -, -8, Yams), Total bas, Report
 */
object ClassicGameEngine {

    // Constantes des lignes
    val LEFT_ROW_NAMES = listOf("", "", "1", "2", "3", "4", "5", "6", "Total", "Bonus")
    val RIGHT_ROW_NAMES = listOf("Brelan", "Full", "Suite", "Carré", "+", "-", "-8", "Yams", "Total", "Report")

    // Lignes jouables
    val LEFT_PLAYABLE_ROWS = listOf(2, 3, 4, 5, 6, 7) // Cases 1-6
    val RIGHT_PLAYABLE_ROWS = listOf(0, 1, 2, 3, 4, 5, 6, 7) // Toutes sauf les totaux

    // Lignes calculées automatiquement
    private const val LEFT_TOTAL_ROW = 8
    private const val LEFT_BONUS_ROW = 9
    private const val RIGHT_TOTAL_ROW = 8
    private const val RIGHT_REPORT_ROW = 9

    // Configuration du bonus
    private const val BONUS_THRESHOLD = 60
    private const val BONUS_VALUE = 30

    // Nombre total de coups dans une partie (6 lignes gauche + 8 lignes droite)
    const val TOTAL_MOVES = 14

    // Nombre de lignes par colonne
    const val ROWS = 10

    /**
     * Crée une grille vide avec toutes les cases non jouées
     */
    fun createEmptyGrid(): ClassicScoreGridState {
        return ClassicScoreGridState(
            leftScores = List(ROWS) { 0 },
            rightScores = List(ROWS) { 0 },
            leftPlayed = List(ROWS) { false },
            rightPlayed = List(ROWS) { false }
        )
    }

    /**
     * Calcule le score pour une case de la colonne gauche
     */
    fun calculateLeftScore(row: Int, diceValues: IntArray): Int {
        // Row r scores the face r - 1. Any other row gives 0.
        return when (row) {
            2 -> ScoreCalculator.calculateNumberScore(diceValues, 1) // Ligne 2 = Cases 1
            3 -> ScoreCalculator.calculateNumberScore(diceValues, 2) // Ligne 3 = Cases 2
            4 -> ScoreCalculator.calculateNumberScore(diceValues, 3) // Ligne 4 = Cases 3
            5 -> ScoreCalculator.calculateNumberScore(diceValues, 4) // Ligne 5 = Cases 4
            6 -> ScoreCalculator.calculateNumberScore(diceValues, 5) // Ligne 6 = Cases 5
            7 -> ScoreCalculator.calculateNumberScore(diceValues, 6) // Ligne 7 = Cases 6
            else -> 0
        }
    }

    /**
     * Calcule le score pour une case de la colonne droite
     */
    fun calculateRightScore(row: Int, diceValues: IntArray, currentGrid: ClassicScoreGridState): Int {
        return when (row) {
            0 -> ScoreCalculator.calculateBrelan(diceValues)
            1 -> ScoreCalculator.calculateFull(diceValues)
            2 -> ScoreCalculator.calculateSuite(diceValues)
            3 -> ScoreCalculator.calculateCarre(diceValues)
            4 -> { // Plus : doit dépasser le Moins s'il est déjà joué
                val total = diceValues.sum()
                // While Moins is unplayed, Plus takes the raw dice sum with no limit.
                if (currentGrid.rightPlayed[5]) {
                    // Plus must be strictly above a played Moins. With Moins at 12, a dice sum of
                    // 12 scores 0 here.
                    if (total > currentGrid.rightScores[5]) total else 0
                } else total
            }
            5 -> { // Moins : doit être inférieur au Plus s'il est déjà joué
                val total = diceValues.sum()
                if (currentGrid.rightPlayed[4]) {
                    // Moins must be strictly below a played Plus. With Plus at 20, a sum of 20 or
                    // more scores 0.
                    if (total < currentGrid.rightScores[4]) total else 0
                } else total
            }
            6 -> ScoreCalculator.calculateMoins8(diceValues)
            7 -> ScoreCalculator.calculateYams(diceValues)
            else -> 0
        }
    }

    /**
     * Calcule tous les scores potentiels pour cette grille selon les dés actuels
     */
    fun calculatePotentialScores(diceValues: IntArray, currentGrid: ClassicScoreGridState): ClassicScoreGridState {
        val leftPotential = MutableList(ROWS) { 0 }
        val rightPotential = MutableList(ROWS) { 0 }

        // Calculer scores potentiels pour colonne gauche
        for (row in LEFT_PLAYABLE_ROWS) {
            // Played rows and the total rows keep a potential of 0.
            if (!currentGrid.leftPlayed[row]) {
                val score = calculateLeftScore(row, diceValues)
                leftPotential[row] = score
            }
        }

        // Calculer scores potentiels pour colonne droite
        for (row in RIGHT_PLAYABLE_ROWS) {
            if (!currentGrid.rightPlayed[row]) {
                // Plus and Moins potentials depend on which of the two is already played, so the
                // grid is passed along.
                val score = calculateRightScore(row, diceValues, currentGrid)
                rightPotential[row] = score
            }
        }

        // Scores, played flags and totalScore carry over unchanged. Only the two potential lists
        // are replaced.
        return currentGrid.copy(
            leftPotentialScores = leftPotential,
            rightPotentialScores = rightPotential
        )
    }

    /**
     * Place un score dans une case de la colonne gauche
     */
    fun placeLeftScore(row: Int, score: Int, currentGrid: ClassicScoreGridState): ClassicScoreGridState {
        // Rows outside 2..7 leave the grid untouched. A row already played is overwritten and
        // stays played.
        if (row !in LEFT_PLAYABLE_ROWS) return currentGrid

        val newLeftScores = currentGrid.leftScores.toMutableList()
        val newLeftPlayed = currentGrid.leftPlayed.toMutableList()

        newLeftScores[row] = score
        newLeftPlayed[row] = true

        // Totals, bonus, report and totalScore are rebuilt after every placement, so they are
        // never set directly.
        return recalculateTotals(currentGrid.copy(
            leftScores = newLeftScores,
            leftPlayed = newLeftPlayed
        ))
    }

    /**
     * Place un score dans une case de la colonne droite
     */
    fun placeRightScore(row: Int, score: Int, currentGrid: ClassicScoreGridState): ClassicScoreGridState {
        // Rows 8 and 9 are refused here because they are computed.
        if (row !in RIGHT_PLAYABLE_ROWS) return currentGrid

        val newRightScores = currentGrid.rightScores.toMutableList()
        val newRightPlayed = currentGrid.rightPlayed.toMutableList()

        newRightScores[row] = score
        newRightPlayed[row] = true

        return recalculateTotals(currentGrid.copy(
            rightScores = newRightScores,
            rightPlayed = newRightPlayed
        ))
    }

    /**
     * Recalcule tous les totaux automatiquement
     */
    internal fun recalculateTotals(grid: ClassicScoreGridState): ClassicScoreGridState {
        val newLeftScores = grid.leftScores.toMutableList()
        val newRightScores = grid.rightScores.toMutableList()

        // Colonne gauche : total des cases 1-6
        var leftTotal = 0
        // Only played rows are summed, so the total is correct part way through the game.
        for (row in 2..7) {
            if (grid.leftPlayed[row]) {
                leftTotal += grid.leftScores[row]
            }
        }

        newLeftScores[LEFT_TOTAL_ROW] = leftTotal
        // The bonus needs strictly more than the threshold: a left total of 60 gives no bonus, 61
        // gives 30.
        val bonus = if (leftTotal > BONUS_THRESHOLD) BONUS_VALUE else 0
        newLeftScores[LEFT_BONUS_ROW] = bonus

        // Colonne droite : total des figures
        var rightTotal = 0
        for (row in 0..7) {
            if (grid.rightPlayed[row]) {
                rightTotal += grid.rightScores[row]
            }
        }

        newRightScores[RIGHT_TOTAL_ROW] = rightTotal

        // Report = total gauche + bonus (affiché sur la ligne 9 de la colonne droite)
        newRightScores[RIGHT_REPORT_ROW] = leftTotal + bonus

        // Score final = total gauche + bonus + total droite
        val finalScore = leftTotal + bonus + rightTotal

        return grid.copy(
            leftScores = newLeftScores,
            rightScores = newRightScores,
            totalScore = finalScore
        )
    }

    /**
     * Compte le nombre total de coups joués depuis le début de la partie
     */
    fun getCurrentTurn(grid: ClassicScoreGridState): Int {
        // Only playable rows are counted, so flags on total rows never change the turn.
        val leftPlayedCount = LEFT_PLAYABLE_ROWS.count { grid.leftPlayed[it] }
        val rightPlayedCount = RIGHT_PLAYABLE_ROWS.count { grid.rightPlayed[it] }
        // Adds 1 so the result is the turn about to be played, starting at 1 on an empty grid.
        // With all 14 boxes filled it returns 15.
        return leftPlayedCount + rightPlayedCount + 1
    }

    /**
     * Vérifie si la partie est terminée
     */
    fun isGameComplete(grid: ClassicScoreGridState): Boolean {
        // True only once all 6 left and 8 right playable boxes are marked played, since that makes
        // the turn 15.
        return getCurrentTurn(grid) > TOTAL_MOVES
    }
}
