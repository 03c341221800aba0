package net.syveria.chris.zenvinex.game

/**
 * Calculateur de scores - ZenviNex
 */
object ScoreCalculator {

    // Points par colonne
    const val POINTS_LIB = 2    // 2 points pour libre
    const val POINTS_DES = 3    // 3 points pour descendant
    const val POINTS_MON = 4    // 4 points pour montant
    const val POINTS_SEC = 3    // 3 points pour sec
    const val POINTS_ANN = 3    // 3 points pour annoncé

    // ==================== CALCULS SPÉCIFIQUES ====================

    /**
     * Nombre (1 à 6) : somme des dés du numéro
     */
    fun calculateNumberScore(diceValues: IntArray, number: Int): Int {
        var score = 0
        for (dice in diceValues) {
            if (dice == number) {
                score += number
            }
        }
        return score
    }

    /**
     * Brelan : 3 dés identiques = 30 + (valeur × 3)
     */
    fun calculateBrelan(diceValues: IntArray): Int {
        val counts = countDice(diceValues)
        // The lowest value with three or more dice wins, so a four or five of a kind also scores
        // here. Five 6s give 30 + 18 = 48.
        for (value in 1..6) {
            if (counts[value] >= 3) {
                return 30 + (value * 3)
            }
        }
        return 0
    }

    /**
     * Carré : 4 dés identiques = 50 + (valeur × 4)
     */
    fun calculateCarre(diceValues: IntArray): Int {
        val counts = countDice(diceValues)
        for (value in 1..6) {
            // Five of a kind also qualifies. Five 2s give 50 + 8 = 58.
            if (counts[value] >= 4) {
                return 50 + (value * 4)
            }
        }
        return 0
    }

    /**
     * Full : 3+2 dés identiques = 40 + (valeur3 × 3) + (valeur2 × 2)
     * OU 5 dés identiques = 40 + (valeur × 5)
     */
    fun calculateFull(diceValues: IntArray): Int {
        val counts = countDice(diceValues)
        var hasThree = false
        var hasTwo = false
        var threeValue = 0
        var twoValue = 0
        
        for (value in 1..6) {
            if (counts[value] == 3) {
                hasThree = true
                threeValue = value
            } else if (counts[value] == 2) {
                hasTwo = true
                twoValue = value
            }
        }
        
        // 5 dés identiques
        for (value in 1..6) {
            if (counts[value] == 5) {
                return 40 + (value * 5)
            }
        }
        
        // Full classique 3+2
        if (hasThree && hasTwo) {
            return 40 + (threeValue * 3) + (twoValue * 2)
        }
        
        return 0
    }

    /**
     * Suite : 5 dés consécutifs
     * 1-2-3-4-5 = 55, 2-3-4-5-6 = 60
     */
    fun calculateSuite(diceValues: IntArray): Int {
        // Exactly five dice are expected. Fewer throws an index error on sorted[4].
        val sorted = diceValues.sorted().toIntArray()
        
        // Suite 1-5
        if (sorted[0] == 1 && sorted[1] == 2 && sorted[2] == 3 && 
            sorted[3] == 4 && sorted[4] == 5) {
            return 55
        }
        
        // Suite 2-6
        if (sorted[0] == 2 && sorted[1] == 3 && sorted[2] == 4 && 
            sorted[3] == 5 && sorted[4] == 6) {
            return 60
        }
        
        return 0
    }

    /**
     * Yams : 5 dés identiques = 70 + (valeur × 5)
     */
    fun calculateYams(diceValues: IntArray): Int {
        val counts = countDice(diceValues)
        for (value in 1..6) {
            if (counts[value] == 5) {
                return 70 + (value * 5)
            }
        }
        return 0
    }

    /**
     * Somme : total de tous les dés
     */
    fun calculateSum(diceValues: IntArray): Int {
        return diceValues.sum()
    }

    /**
     * -8 : 60 + total si la somme est < 8, sinon 0
     */
    fun calculateMoins8(diceValues: IntArray): Int {
        val sum = calculateSum(diceValues)
        // The smallest sum of five dice is 5, so a nonzero result lies in 65..67. For example,
        // 1,1,1,2,2 gives 60 + 7 = 67.
        return if (sum < 8) 60 + sum else 0
    }

    /**
     * +30 : vérifie si bonus obtenu (61+ dans la section 1-6)
     */
    fun hasBonus(upperSectionScores: IntArray): Boolean {
        val sum = upperSectionScores.sum()
        // The threshold is inclusive, so 61 earns the bonus.
        return sum >= 61
    }

    // ==================== UTILITAIRES ====================

    /**
     * Compte les occurrences de chaque valeur de dé
     * @return Tableau de 7 éléments où index = valeur du dé (1-6), valeur = nombre d'occurrences
     */
    private fun countDice(diceValues: IntArray): IntArray {
        val counts = IntArray(7) { 0 }  // Index 0 non utilisé
        for (dice in diceValues) {
            // Values outside 1..6 are skipped rather than counted.
            if (dice in 1..6) {
                counts[dice]++
            }
        }
        return counts
    }

    // ==================== MODES DE JEU ====================

    /**
     * Récupère le nombre de points par colonne
     * @return Points pour colonnes 1-5 (LIB, DES, MON, SEC, ANN), 0 sinon
     */
    fun getDuelColumnPoints(columnIndex: Int): Int {
        return when (columnIndex) {
            1 -> POINTS_LIB  // LIB = 2 points
            2 -> POINTS_DES  // DES = 3 points
            3 -> POINTS_MON  // MON = 4 points
            4 -> POINTS_SEC  // SEC = 3 points
            5 -> POINTS_ANN  // ANN = 3 points
            else -> 0
        }
    }

    /**
     * Score WX-YAMS d'une ligne
     * @param row Index de la ligne
     * @param diceValues Les dés
     * @return Score calculé
     */
    fun calculateScoreZenviNex(row: Int, diceValues: IntArray): Int {
        // Rows 6 and 7 fall through to 0. Rows 12 and 13 both score the plain sum.
        return when (row) {
            in 0..5 -> calculateNumberScore(diceValues, row + 1)
            8 -> calculateBrelan(diceValues)
            9 -> calculateFull(diceValues)
            10 -> calculateSuite(diceValues)
            11 -> calculateCarre(diceValues)
            12 -> calculateSum(diceValues)
            13 -> calculateSum(diceValues)
            14 -> calculateMoins8(diceValues)
            15 -> calculateYams(diceValues)
            else -> 0  // Les autres lignes ne sont pas calculées directement
        }
    }

    /**
     * Mode CLASSIC : scores de base identiques à ZenviNex
     */
    fun calculateScoreClassic(row: Int, diceValues: IntArray): Int {
        return calculateScoreZenviNex(row, diceValues)
    }

    /**
     * Mode Aller-Retour : scores de base identiques à ZenviNex
     */
    fun calculateScoreAllerRetour(row: Int, diceValues: IntArray): Int {
        return calculateScoreZenviNex(row, diceValues)
    }

    /**
     * Calcule le résultat d'un duel
     * @param scoreA Scores du joueur A (5 colonnes)
     * @param scoreB Scores du joueur B (5 colonnes)
     * @return Tableau [points A, points B]
     */
    fun calculateDuelResult(scoreA: IntArray, scoreB: IntArray): FloatArray {
        var pointsA = 0f
        var pointsB = 0f
        var winsA = 0
        var winsB = 0

        // Array indices 0..4 map to duel columns 1..5, so both arrays need at least five entries.
        for (col in 0 until 5) {
            val colPoints = getDuelColumnPoints(col + 1)

            if (scoreA[col] > scoreB[col]) {
                pointsA += colPoints
                winsA++
            } else if (scoreB[col] > scoreA[col]) {
                pointsB += colPoints
                winsB++
            } else {
                // Égalité = 50%
                pointsA += colPoints / 2f
                pointsB += colPoints / 2f
            }
        }

        // Bonus majorité
        when (winsA) {
            4 -> pointsA += 2.5f
            5 -> pointsA += 5f
        }

        when (winsB) {
            4 -> pointsB += 2.5f
            5 -> pointsB += 5f
        }

        return floatArrayOf(pointsA, pointsB)
    }
}
