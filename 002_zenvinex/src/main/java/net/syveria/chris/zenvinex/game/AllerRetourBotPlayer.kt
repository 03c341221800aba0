/*
 * Runs a computer opponent for a five-dice scoring game played on a grid with three scored
 * columns: a free column, one filled from the top down and one filled from the bottom up. playTurn
 * launches a coroutine that calls doRoll up to three times. On each roll, findBestMove scores
 * every playable cell and weights it with the evaluate methods, and chooseDiceToKeep decides which
 * dice survive a re-roll. Depending on difficulty, applyCheatCode may change single dice to raise
 * the chosen cell's score. playMove writes the result into the shared grid arrays and advances the
 * column chain heads, and BotListener callbacks report each step on the Main dispatcher.
 */
package net.syveria.chris.zenvinex.game

import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * difficultyLevel is clamped to 0..4 only when indexing DIFFICULTY_CONFIGS;
 * BotConfig.getSkillErrorRate receives it unclamped.
 */
class AllerRetourBotPlayer(private val difficultyLevel: Int = 2) {

    /**
     * Callbacks run inside withContext(Dispatchers.Main) and always receive copies of the dice
     * arrays, so a listener can keep them without later rolls changing them.
     */
    interface BotListener {
        /**
         * Called after every roll and again after each accepted die change on that roll, so
         * rollCount can repeat across consecutive calls.
         */
        fun onBotRoll(diceValues: IntArray, keptDice: BooleanArray, rollCount: Int)
        fun onBotMove(row: Int, col: Int, score: Int, diceValues: IntArray)
        fun onBotTurnEnd()
    }

    companion object {
        private const val ROWS = 19
        private const val COLS = 4
        /**
         * Equals PLAYABLE_ROWS.size (14) times the three columns 1..3 that findBestMove scans;
         * remaining-move ratios in the evaluators and the die-change threshold are measured
         * against it.
         */
        private const val TOTAL_MOVES = 42
        /**
         * Order matters: the Desc head walks this list from index 0 upward and the Mont head from
         * index 13 downward, so reordering it changes which cell each chained column may take
         * next.
         */
        private val PLAYABLE_ROWS = listOf(0, 1, 2, 3, 4, 5, 8, 9, 10, 11, 12, 13, 14, 15)

        /**
         * Indexed by the clamped difficulty; entry [0] caps die changes per game and entry [1]
         * caps them per turn. Level 2 allows 15 per game and 1 per turn, while level 0 allows
         * none, so canUseCheatThisTurn always returns false there.
         */
        private val DIFFICULTY_CONFIGS = arrayOf(
            intArrayOf(0, 0),
            intArrayOf(10, 1),
            intArrayOf(15, 1),
            intArrayOf(30, 1),
            intArrayOf(60, 2)
        )

        /**
         * Default minimum gain a die change must bring; calculateEffectiveCheatThreshold lowers it
         * to 3, 2 or 1 as the unused allowance grows relative to the remaining moves.
         */
        private const val CHEAT_MIN_IMPROVEMENT_BASE = 5

        private val PROB_DICE_3ROLLS = intArrayOf(9960, 8680, 5020, 1680, 460)
        private const val PROB_BRELAN = 9200
        private const val PROB_FULL = 3620
        private const val PROB_SUITE = 3270
        private const val PROB_CARRE = 3940
        private const val PROB_MOINS8 = 7650
        private const val PROB_YAMS = 460

        /**
         * The delays run inside the caller's scope, so cancelling that scope stops the turn
         * between steps.
         */
        private const val ROLL_DELAY = 800L
        private const val PLAY_DELAY = 1000L
    }

    private val maxCheatsPerGame: Int = DIFFICULTY_CONFIGS[difficultyLevel.coerceIn(0, 4)][0]
    private val maxCheatsPerTurn: Int = DIFFICULTY_CONFIGS[difficultyLevel.coerceIn(0, 4)][1]
    private val skillErrorRate: Double = BotConfig.getSkillErrorRate(difficultyLevel)
    private var cheatsUsedTotal = 0
    private var cheatsUsedThisTurn = 0
    private var turnCount = 0

    // Game state tracking
    private val cellScores = IntArray(ROWS * COLS)
    /**
     * Flat grids indexed by col + row * COLS; move search, scoring and totals only read columns
     * 1..3 of them.
     */
    private val cellJouee = BooleanArray(ROWS * COLS)
    /**
     * Per-column scores recorded for row 12 (plus arrays) and row 13 (moins arrays);
     * calculateScoreForRow uses them to zero a row 12 sum that is not above the row 13 value, and
     * a row 13 sum that is not below the row 12 value.
     */
    private val plusValues = IntArray(COLS)
    private val moinsValues = IntArray(COLS)
    private val plusJoue = BooleanArray(COLS)
    private val moinsJoue = BooleanArray(COLS)

    // Column progress
    private var colDesRow = 0       // head of Desc chain in PLAYABLE_ROWS order
    /**
     * Index into PLAYABLE_ROWS that starts at the last entry and moves toward 0; -1 means the
     * column is full, just as colDesRow reaching PLAYABLE_ROWS.size means Desc is full.
     */
    private var colMonRow = 13      // head of Mont chain in PLAYABLE_ROWS order (from bottom)
    private var moveCount = 0

    // Current turn state
    private var currentDice = IntArray(5) { 0 }
    /**
     * Replaced, not mutated, by playTurn and chooseDiceToKeep. currentDice keeps last turn's
     * values, but the first roll rerolls every die because all kept flags start false.
     */
    private var keptDice = BooleanArray(5) { false }
    private var rollCount = 0
    private var botScope: CoroutineScope? = null

    // Log recorder
    val turnLogRecorder = TurnLogRecorder()

    // Listener for UI updates
    private var listener: BotListener? = null

    fun setListener(listener: BotListener?) {
        this.listener = listener
    }

    /**
     * Resets per-turn counters and kept flags, then starts the roll loop on the given scope and
     * returns at once; the turn ends with onBotTurnEnd. A second call before then would run two
     * roll loops over the same fields.
     */
    fun playTurn(scope: CoroutineScope) {
        botScope = scope
        rollCount = 0
        keptDice = BooleanArray(5) { false }
        cheatsUsedThisTurn = 0
        scope.launch {
            delay(ROLL_DELAY)
            doRoll()
        }
    }

    /**
     * Each call is one roll. It calls itself after choosing which dice to keep, until
     * shouldPlayNow or the third roll ends the turn, so the recursion is at most three deep.
     */
    private suspend fun doRoll() {
        rollCount++
        for (i in 0 until 5) {
            // The upper bound is exclusive, so each rerolled die gets 1..6.
            if (!keptDice[i]) currentDice[i] = Random.nextInt(1, 7)
        }
        turnLogRecorder.onRoll(currentDice.copyOf(), keptDice.copyOf())
        withContext(Dispatchers.Main) {
            listener?.onBotRoll(currentDice.copyOf(), keptDice.copyOf(), rollCount)
        }

        // The target cell is chosen before any die change. Each accepted change recomputes it,
        // because the new die can make a different cell best.
        var bestMove = findBestMove(currentDice)

        // Cheat after the second roll
        if (rollCount == 2) {
            // Die changes are tried here after the second roll and again just before playing. Both
            // loops share the per-turn limit, so with one change per turn this point uses it up.
            // Each pass changes at most one die, and the loop stops when the allowance runs out or
            // no change clears the threshold.
            while (canUseCheatThisTurn() && applyCheatCode(bestMove)) {
                cheatsUsedThisTurn++
                cheatsUsedTotal++
                bestMove = findBestMove(currentDice)
                withContext(Dispatchers.Main) {
                    listener?.onBotRoll(currentDice.copyOf(), keptDice.copyOf(), rollCount)
                }
            }
        }

        // Play now or re-roll?
        if (shouldPlayNow(bestMove, currentDice) || rollCount >= 3) {
            // Also runs on the third roll, where it is the only chance, because the rollCount == 2
            // block is already past.
            while (canUseCheatThisTurn() && applyCheatCode(bestMove)) {
                cheatsUsedThisTurn++
                cheatsUsedTotal++
                bestMove = findBestMove(currentDice)
                withContext(Dispatchers.Main) {
                    listener?.onBotRoll(currentDice.copyOf(), keptDice.copyOf(), rollCount)
                }
            }
            delay(PLAY_DELAY)
            playMove(bestMove)
            return
        }

        // Re-roll
        keptDice = chooseDiceToKeep(currentDice, bestMove)
        delay(ROLL_DELAY)
        doRoll()
    }

    /**
     * A random skill error, with probability skillErrorRate, stops rolling before any score is
     * checked. Otherwise the turn stops early only when the best cell already scores well, for
     * example row 8 at 48 or more; else the bot rolls again until the third roll.
     */
    private fun shouldPlayNow(move: BestMove, dice: IntArray): Boolean {
        if (rollCount >= 3) return true
        if (skillErrorRate > 0 && Random.nextDouble() < skillErrorRate) return true
        val score = move.score
        if (move.row == 15 && score > 0) return true // YAMS
        if (move.row == 11 && score >= 74) return true // Excellent Carré
        if (move.row == 8 && score >= 48) return true // Bon Brelan
        if (move.row == 14 && score >= 60) return true // Moins8 fort
        return false
    }

    private fun getDynamicThreshold(row: Int): Int = when (row) {
        0 -> 3; 1 -> 6; 2 -> 9; 3 -> 12; 4 -> 15; 5 -> 18
        8 -> 33; 9 -> 45; 10 -> 55; 11 -> 54; 12 -> 24; 13 -> 12; 14 -> 60; 15 -> 70
        else -> 20
    }

    /**
     * Both the per-turn cap and the per-game cap must have room left.
     */
    private fun canUseCheatThisTurn(): Boolean {
        if (cheatsUsedThisTurn >= maxCheatsPerTurn) return false
        if (cheatsUsedTotal >= maxCheatsPerGame) return false
        return true
    }

    /**
     * Tries every other face on every die, scoring the same row and column as bestMove, and
     * restores each die before the next try, so only the single best change survives. The change
     * is kept when its gain reaches the dynamic threshold, or when the cell now scores 0 and any
     * gain exists. On ties, the earliest die and lowest face win.
     */
    private fun applyCheatCode(bestMove: BestMove): Boolean {
        if (bestMove.score < 0) return false
        val currentScore = bestMove.score
        var bestImprovement = 0
        var bestDieIndex = -1
        var bestNewValue = -1

        for (dieIndex in 0 until 5) {
            val originalValue = currentDice[dieIndex]
            for (newValue in 1..6) {
                if (newValue == originalValue) continue
                currentDice[dieIndex] = newValue
                val newScore = calculateScoreForRow(bestMove.row, bestMove.col, currentDice)
                val improvement = newScore - currentScore
                if (improvement > bestImprovement) {
                    bestImprovement = improvement
                    bestDieIndex = dieIndex
                    bestNewValue = newValue
                }
                currentDice[dieIndex] = originalValue
            }
        }

        val effectiveMinImprovement = calculateEffectiveCheatThreshold()
        if ((bestImprovement >= effectiveMinImprovement || (currentScore == 0 && bestImprovement > 0)) && bestDieIndex >= 0) {
            currentDice[bestDieIndex] = bestNewValue
            return true
        }
        return false
    }

    /**
     * Example: 15 allowed, 5 used and moveCount 30 give 10 remaining against 12 moves. 10 > 12
     * fails but 10 > 9 holds, so the threshold is 2. Integer division floors the fractions.
     */
    private fun calculateEffectiveCheatThreshold(): Int {
        val remainingCheats = maxCheatsPerGame - cheatsUsedTotal
        val remainingTurns = TOTAL_MOVES - moveCount
        return when {
            remainingCheats > remainingTurns -> 1
            remainingCheats > remainingTurns * 3 / 4 -> 2
            remainingCheats > remainingTurns / 2 -> 3
            else -> CHEAT_MIN_IMPROVEMENT_BASE
        }
    }

    /**
     * Column 0 and any other value fall back to LIBRE, so isCellPlayable puts no chain rule on
     * them.
     */
    private fun getColumnType(col: Int): ColumnType = when (col) {
        1 -> ColumnType.LIBRE
        2 -> ColumnType.DESCENDANT
        3 -> ColumnType.MONTANT
        else -> ColumnType.LIBRE
    }

    /**
     * Rows outside PLAYABLE_ROWS are never playable. In Desc and Mont only the cell at the current
     * chain head is playable, so each of those columns offers at most one cell per search.
     */
    private fun isCellPlayable(row: Int, col: Int): Boolean {
        if (row !in PLAYABLE_ROWS) return false
        val indice = col + row * COLS
        if (cellJouee[indice]) return false
        return when (getColumnType(col)) {
            ColumnType.LIBRE -> true
            ColumnType.DESCENDANT -> PLAYABLE_ROWS.indexOf(row) == colDesRow
            ColumnType.MONTANT -> PLAYABLE_ROWS.indexOf(row) == colMonRow
        }
    }

    /**
     * Rows 0..5 pass face row + 1 to the number score. Rows 12 and 13 both score the dice sum,
     * which is set to 0 when the other of the two rows in the same column is already played and
     * the ordering between them fails.
     */
    private fun calculateScoreForRow(row: Int, col: Int, dice: IntArray): Int {
        return when (row) {
            in 0..5 -> ScoreCalculator.calculateNumberScore(dice, row + 1)
            8 -> ScoreCalculator.calculateBrelan(dice)
            9 -> ScoreCalculator.calculateFull(dice)
            10 -> ScoreCalculator.calculateSuite(dice)
            11 -> ScoreCalculator.calculateCarre(dice)
            12 -> { val sum = ScoreCalculator.calculateSum(dice); if (moinsJoue[col] && sum <= moinsValues[col]) 0 else sum }
            13 -> { val sum = ScoreCalculator.calculateSum(dice); if (plusJoue[col] && plusValues[col] <= sum) 0 else sum }
            14 -> ScoreCalculator.calculateMoins8(dice)
            15 -> ScoreCalculator.calculateYams(dice)
            else -> 0
        }
    }

    /**
     * score is the real cell value that playMove stores; strategicScore is the weighted value used
     * only to compare candidates.
     */
    private data class BestMove(val row: Int = 0, val col: Int = 1, val score: Int = 0, val strategicScore: Int = 0)

    // ---- MEILLEUR MOUVEMENT ----

    private fun findBestMove(dice: IntArray): BestMove {
        /**
         * Scans columns 1..3, then PLAYABLE_ROWS in order. Only a strictly higher strategicScore
         * replaces the current best, so ties keep the first candidate found. With no playable cell
         * it falls back to row 0, column 1, with zero scores.
         */
        var best: BestMove? = null
        for (col in 1 until COLS) {
            for (row in PLAYABLE_ROWS) {
                if (!isCellPlayable(row, col)) continue
                val score = calculateScoreForRow(row, col, dice)
                val strategicScore = evaluateStrategic(row, col, score, dice)
                if (best == null || strategicScore > best.strategicScore) {
                    best = BestMove(row, col, score, strategicScore)
                }
            }
        }
        return best ?: BestMove(0, 1, 0, 0)
    }

    /**
     * Dispatches to the weighting for the column's type; any other column gets the raw score.
     */
    private fun evaluateStrategic(row: Int, col: Int, score: Int, dice: IntArray): Int {
        return when (col) {
            1 -> evaluateLibre(row, score)
            2 -> evaluateDescendant(row, score)
            3 -> evaluateMontant(row, score)
            else -> score
        }
    }

    /** How many Libre cells (col 1) are still unplayed in PLAYABLE_ROWS */
    private fun remainingLibreCells(): Int {
        var count = 0
        for (row in PLAYABLE_ROWS) {
            if (!cellJouee[1 + row * COLS]) count++
        }
        return count
    }

    /**
     * The scarcity bonus is -70 with all 14 Libre cells open and +50 with 2 left, so Libre cells
     * rise in rank late in the game. A zero on rows 8..11, 14 or 15 gets a fixed penalty with no
     * bonus.
     */
    private fun evaluateLibre(row: Int, score: Int): Int {
        val value = score
        val remaining = remainingLibreCells()
        // Scarcity bonus: when few free cells remain, close any available cell quickly
        val scarcityBonus = (7 - remaining) * 10

        return when (row) {
            15 -> if (score > 0) 1800 + score + scarcityBonus else -1000
            14 -> if (score > 0) 400 + score + scarcityBonus else -500
            11 -> if (score > 0) value + 250 + scarcityBonus else -300
            10 -> if (score > 0) value + 200 + scarcityBonus else -300
            9 -> if (score > 0) value + 180 + scarcityBonus else -200
            8 -> if (score > 0) value + 120 + scarcityBonus else -200
            in 0..5 -> {
                val chiffre = row + 1
                val targetScore = chiffre * 3
                // The target is three times the face, e.g. 12 for row 3; meeting it adds 80, a
                // lower positive score loses 50.
                if (score >= targetScore) value + 80 + scarcityBonus
                else if (score > 0) value - 50 + scarcityBonus else -100
            }
            12 -> if (score >= 25) value + 80 + scarcityBonus
            else if (score >= 20) value + 30 + scarcityBonus
            else value - 80 + scarcityBonus
            // Row 13 favours low sums: 1..10 earns 80, 11..15 earns 30, and anything else,
            // including 0, loses 80.
            13 -> if (score in 1..10) value + 80 + scarcityBonus
            else if (score in 11..15) value + 30 + scarcityBonus
            else value - 80 + scarcityBonus
            else -> value + scarcityBonus
        }
    }

    /**
     * The urgent branch overrides the normal weights once at least 20 moves are played and the
     * open Desc cells exceed 45% of the remaining moves.
     */
    private fun evaluateDescendant(row: Int, score: Int): Int {
        val value = score

        // Calculate Descendant cell urgency: how many Desc cells remain vs moves left
        val desRemaining = (PLAYABLE_ROWS.size - colDesRow)
        val movesRemaining = TOTAL_MOVES - moveCount
        // Example: moveCount 24 and colDesRow 4 give 10 / 18 ≈ 0.556. The bonus is 40 + (0.106 *
        // 200).toInt() = 61, and it never exceeds 40 + 150.
        val urgencyRatio = if (movesRemaining > 0) desRemaining.toDouble() / movesRemaining else 1.0

        // When Desc cells need to be filled soon, prioritize any available advance
        // even with low scores, but still value good scores
        if (urgencyRatio > 0.45 && moveCount >= 20) {
            // Urgent! Need to advance Desc regardless of score quality
            val urgencyBonus = 40 + ((urgencyRatio - 0.45) * 200).toInt().coerceAtMost(150)
            return when (row) {
                14 -> if (score > 0) value + 200 + urgencyBonus else value + urgencyBonus
                15 -> if (score > 0) 1000 + score + urgencyBonus else value + urgencyBonus
                else -> value + urgencyBonus
            }
        }

        val easyAdvance = 30  // Even non-urgent Desc is valued more than Montant

        return when (row) {
            in 0..5 -> {
                val chiffre = row + 1
                val targetScore = chiffre * 3
                if (score >= targetScore) value + 100 + easyAdvance
                else if (score >= chiffre * 2) value + 20 + easyAdvance
                else if (score > 0) value - 40 + easyAdvance
                else value - 60 + easyAdvance
            }
            // Before move 10, the sum rows 12 and 13 lose 50, which holds back Desc sum cells
            // early in the game.
            12 -> if (moveCount < 10) value - 50 + easyAdvance
            else if (score >= 25) value + 80 + easyAdvance
            else if (score >= 20) value + 40 + easyAdvance
            else value + easyAdvance
            13 -> if (moveCount < 10) value - 50 + easyAdvance
            else if (score in 1..10) value + 80 + easyAdvance
            else if (score in 11..15) value + 40 + easyAdvance
            else value + easyAdvance
            8 -> if (score > 0) value + 120 + easyAdvance else value - 30 + easyAdvance
            9 -> if (score > 0) value + 120 + easyAdvance else value - 30 + easyAdvance
            // Unlike the other rows, rows 10, 11, 14 and 15 drop easyAdvance on a zero score,
            // which makes an empty entry there less attractive.
            10 -> if (score > 0) value + 100 + easyAdvance else value - 30
            11 -> if (score > 0) value + 150 + easyAdvance else value - 40
            14 -> if (score > 0) value + 200 + easyAdvance else value - 40
            15 -> if (score > 0) 1000 + score + easyAdvance else value - 60
            else -> value + easyAdvance
        }
    }

    private fun evaluateMontant(row: Int, score: Int): Int {
        val value = score

        // Calculate Montant cell urgency: how many Mont cells remain vs moves left
        val monRemaining = 14 - (13 - colMonRow) // = colMonRow + 1
        val movesRemaining = TOTAL_MOVES - moveCount
        val urgencyRatio = if (movesRemaining > 0) monRemaining.toDouble() / movesRemaining else 1.0

        // When Mont cells need to be filled soon, prioritize any available advance
        if (urgencyRatio > 0.45 && moveCount >= 20) {
            val urgencyBonus = 40 + ((urgencyRatio - 0.45) * 200).toInt().coerceAtMost(150)
            // In the urgent branch, rows 14 and 15 with a positive score get flat 700 or 2500
            // instead of the urgency bonus.
            return when (row) {
                14 -> if (score > 0) 700 + score else value + urgencyBonus
                15 -> if (score > 0) 2500 + score else value + urgencyBonus
                else -> value + urgencyBonus
            }
        }

        return when (row) {
            // A zero on row 15, the first Mont cell, costs less as the game goes on: -300 before
            // move 5, -150 before 15, -50 before 25, then +400. Late in the game the bot will
            // accept a zero here to advance the chain.
            15 -> if (score > 0) 2200 + score else if (moveCount < 5) -300 else if (moveCount < 15) -150 else if (moveCount < 25) -50 else 400
            14 -> if (score > 0) 650 + score else if (moveCount < 5) -200 else if (moveCount < 15) -100 else if (moveCount < 25) -30 else 350
            13 -> if (moveCount < 10) value - 50
            else if (score in 1..10) value + 80
            else if (score in 11..15) value + 40
            else value
            12 -> if (moveCount < 10) value - 50
            else if (score >= 25) value + 80 else if (score >= 20) value + 40 else value
            11 -> if (score > 0) value + 150 else value - 60
            10 -> if (score > 0) value + 100 else value - 50
            9 -> if (score > 0) value + 120 else value - 30
            8 -> if (score > 0) value + 100 else value - 30
            in 0..5 -> {
                val chiffre = row + 1
                val targetScore = chiffre * 3
                if (score >= targetScore) value + 80
                else if (score >= chiffre * 2) value + 20
                else if (score > 0) value + 10
                else value - 30
            }
            else -> value
        }
    }

    /**
     * Records the cell and mirrors rows 12 and 13 into the per-column arrays read by
     * calculateScoreForRow. It then logs the move and advances the chain head of column 2 or 3.
     * The clamps keep colDesRow at most PLAYABLE_ROWS.size and colMonRow at least -1, which
     * isCellPlayable reads as a full column.
     */
    private suspend fun playMove(move: BestMove) {
        val indice = move.col + move.row * COLS
        cellScores[indice] = move.score
        cellJouee[indice] = true

        if (move.row == 12) {
            plusValues[move.col] = move.score
            plusJoue[move.col] = true
        }
        if (move.row == 13) {
            moinsValues[move.col] = move.score
            moinsJoue[move.col] = true
        }

        turnLogRecorder.onMove(move.row, move.col, move.score)

        moveCount++
        turnCount++

        // Update chain heads
        if (move.col == 2) {
            colDesRow++
            if (colDesRow >= PLAYABLE_ROWS.size) colDesRow = PLAYABLE_ROWS.size
        }
        if (move.col == 3) {
            colMonRow--
            if (colMonRow < 0) colMonRow = -1
        }

        // onBotMove comes before onBotTurnEnd and carries the final dice, including any changed
        // values.
        withContext(Dispatchers.Main) {
            listener?.onBotMove(move.row, move.col, move.score, currentDice.copyOf())
            listener?.onBotTurnEnd()
        }
    }

    // ---- DÉCISION DES DÉS ----

    private fun chooseDiceToKeep(dice: IntArray, targetMove: BestMove): BooleanArray {
        // On a skill error, each die is kept with an even chance and the target is ignored.
        if (skillErrorRate > 0 && Random.nextDouble() < skillErrorRate) {
            return BooleanArray(5) { Random.nextBoolean() }
        }

        val keep = BooleanArray(5) { false }
        val counts = countDice(dice)

        when {
            targetMove.row in 0..5 -> {
                val targetValue = targetMove.row + 1
                for (i in 0 until 5) {
                    if (dice[i] == targetValue) keep[i] = true
                }
            }
            // findBestValueToKeep picks the face, and every die showing it is kept.
            targetMove.row == 8 || targetMove.row == 11 || targetMove.row == 15 -> {
                val bestValue = findBestValueToKeep(counts)
                for (i in 0 until 5) {
                    if (dice[i] == bestValue) keep[i] = true
                }
            }
            // Keeps up to three dice of each face seen at least twice: [2,2,5,5,5] keeps all five,
            // while [4,4,4,4,1] keeps three fours.
            targetMove.row == 9 -> {
                for (v in 1..6) {
                    if (counts[v] >= 2) {
                        var kept = 0
                        for (i in 0 until 5) {
                            if (dice[i] == v && kept < 3) { keep[i] = true; kept++ }
                        }
                    }
                }
            }
            targetMove.row == 10 -> return chooseDiceForStraight(dice)
            // Row 12 keeps the 5s and 6s, while rows 13 and 14 keep the 1s and 2s; any other row
            // keeps nothing.
            targetMove.row == 12 -> {
                for (i in 0 until 5) {
                    if (dice[i] >= 5) keep[i] = true
                }
            }
            targetMove.row == 13 || targetMove.row == 14 -> {
                for (i in 0 until 5) {
                    if (dice[i] <= 2) keep[i] = true
                }
            }
        }
        return keep
    }

    /**
     * Counts distinct faces in 1..5 and in 2..6 and aims for the run with more, with ties going to
     * 2..6. It keeps one die per target face. Example: [1,2,3,3,6] ties at 3, so it targets 2..6
     * and keeps [F,T,T,F,T].
     */
    private fun chooseDiceForStraight(dice: IntArray): BooleanArray {
        val keep = BooleanArray(5) { false }
        val hasValue = BooleanArray(7)
        for (d in dice) hasValue[d] = true
        var countSmall = 0
        var countBig = 0
        for (i in 1..5) if (hasValue[i]) countSmall++
        for (i in 2..6) if (hasValue[i]) countBig++
        val target = if (countBig >= countSmall) intArrayOf(2, 3, 4, 5, 6) else intArrayOf(1, 2, 3, 4, 5)
        for (i in 0 until 5) {
            for (t in target) {
                if (dice[i] == t) {
                    var alreadyKept = false
                    for (j in 0 until i) {
                        if (keep[j] && dice[j] == t) { alreadyKept = true; break }
                    }
                    if (!alreadyKept) keep[i] = true
                    break
                }
            }
        }
        return keep
    }

    /**
     * Values outside 1..6 are skipped and index 0 stays 0, so counts for 1..6 add up to at most 5.
     */
    private fun countDice(dice: IntArray): IntArray {
        val counts = IntArray(7)
        for (d in dice) if (d in 1..6) counts[d]++
        return counts
    }

    // ---- RÉCUPÉRATION ----

    fun getTotalScore(): Int {
        // Adds only played cells of columns 1..3. Each column's rows 0..5 earn a 30 bonus when
        // their sum exceeds 60, so 61 gives 91 and exactly 60 gives 60.
        var total = 0
        for (col in 1 until COLS) {
            var sumHaut = 0
            for (row in 0..5) {
                if (cellJouee[col + row * COLS]) sumHaut += cellScores[col + row * COLS]
            }
            val bonus = if (sumHaut > 60) 30 else 0
            var sumBas = 0
            for (row in 8..15) {
                if (cellJouee[col + row * COLS]) sumBas += cellScores[col + row * COLS]
            }
            total += sumHaut + bonus + sumBas
        }
        return total
    }

    /**
     * Derived from the grid rather than moveCount, so after restoreState both agree; the result is
     * at most TOTAL_MOVES.
     */
    fun getPlayedMoves(): Int {
        var count = 0
        for (col in 1 until COLS) {
            for (row in PLAYABLE_ROWS) {
                if (cellJouee[col + row * COLS]) count++
            }
        }
        return count
    }

    fun recordOpponentMove(row: Int, col: Int, score: Int) {
        // Opponent moves are not tracked
    }

    /**
     * Copies as many entries as both arrays hold, then rebuilds the row 12 and 13 values, counters
     * and chain heads from cellJouee. Chain heads come from counts, so they are right only when
     * Desc cells were filled from the top and Mont cells from the bottom, as playMove does. The
     * row 12 and 13 flags are set here but never cleared.
     */
    fun restoreState(scores: IntArray, jouee: BooleanArray) {
        scores.copyInto(cellScores, 0, 0, minOf(scores.size, cellScores.size))
        jouee.copyInto(cellJouee, 0, 0, minOf(jouee.size, cellJouee.size))
        var played = 0
        for (col in 1 until COLS) {
            for (row in PLAYABLE_ROWS) {
                val idx = col + row * COLS
                if (idx < cellJouee.size && cellJouee[idx]) {
                    played++
                    if (row == 12) { plusValues[col] = cellScores[idx]; plusJoue[col] = true }
                    if (row == 13) { moinsValues[col] = cellScores[idx]; moinsJoue[col] = true }
                }
            }
        }
        // Desc column: find first unplayed cell from top
        var desPlayed = 0
        for (row in PLAYABLE_ROWS) { if (cellJouee[2 + row * COLS]) desPlayed++ }
        colDesRow = desPlayed
        // Mont column: find first unplayed cell from bottom
        var monPlayed = 0
        for (row in PLAYABLE_ROWS.asReversed()) { if (cellJouee[3 + row * COLS]) monPlayed++ }
        // Example: three played Mont cells give colMonRow 10, which points at row 12
        // (PLAYABLE_ROWS[10]).
        colMonRow = 13 - monPlayed
        moveCount = played
        // Only the move counters are rebuilt; the die-change counters keep their current values.
        turnCount = played
    }

    private enum class ColumnType {
        LIBRE, DESCENDANT, MONTANT
    }
}
