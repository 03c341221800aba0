/*
 * Pins the figure scores and the duel column tally of ScoreCalculator with fixed dice and fixed
 * column totals.
 */
package net.syveria.chris.zenvinex.game

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class ScoreCalculatorTest {
    @Test
    fun figuresScoreAsTheRulesSay() {
        // Brelan scores 30 plus three times the face in both cases: 18 + 30 = 48 for sixes and 9 +
        // 30 = 39 for threes. Five of a kind still counts.
        assertEquals(48, ScoreCalculator.calculateBrelan(intArrayOf(6, 6, 6, 6, 6)))
        // Carré gives 50 plus four faces: 8 + 50 = 58 here, and 24 + 50 = 74 for the sixes below.
        assertEquals(58, ScoreCalculator.calculateCarre(intArrayOf(2, 2, 2, 2, 2)))
        assertEquals(0, ScoreCalculator.calculateCarre(intArrayOf(2, 2, 2, 5, 5)))
        assertEquals(9, ScoreCalculator.calculateNumberScore(intArrayOf(3, 3, 3, 1, 2), 3))
        assertEquals(39, ScoreCalculator.calculateBrelan(intArrayOf(3, 3, 3, 1, 2)))
        assertEquals(0, ScoreCalculator.calculateBrelan(intArrayOf(3, 3, 1, 1, 2)))
        // Full is 40 plus the sum of the dice: 19 + 40 = 59, and 20 + 40 = 60.
        assertEquals(59, ScoreCalculator.calculateFull(intArrayOf(5, 2, 5, 2, 5)))
        assertEquals(60, ScoreCalculator.calculateFull(intArrayOf(4, 4, 4, 4, 4))) // five of a kind counts
        assertEquals(0, ScoreCalculator.calculateFull(intArrayOf(4, 4, 4, 4, 1)))
        // Suite is likewise 40 plus the dice sum: a sum of 15 for 1..5 gives 55, and 20 for 2..6
        // gives 60.
        assertEquals(55, ScoreCalculator.calculateSuite(intArrayOf(5, 3, 1, 2, 4)))
        assertEquals(60, ScoreCalculator.calculateSuite(intArrayOf(6, 2, 3, 4, 5)))
        assertEquals(0, ScoreCalculator.calculateSuite(intArrayOf(1, 2, 3, 4, 6)))
        assertEquals(74, ScoreCalculator.calculateCarre(intArrayOf(6, 6, 1, 6, 6)))
        // Moins8 needs a sum below 8: a sum of 7 scores 67, while exactly 8 scores 0.
        assertEquals(67, ScoreCalculator.calculateMoins8(intArrayOf(1, 1, 1, 2, 2)))
        assertEquals(0, ScoreCalculator.calculateMoins8(intArrayOf(1, 1, 2, 2, 2)))
        assertEquals(100, ScoreCalculator.calculateYams(intArrayOf(6, 6, 6, 6, 6)))
        assertEquals(0, ScoreCalculator.calculateYams(intArrayOf(6, 6, 6, 6, 5)))
    }

    @Test
    fun duelColumnsGoToTheHigherTotalAndTiesAreHalved() {
        // LIB won by A (2 points); DES, MON, SEC, ANN tied: 1.5 + 2 + 1.5 + 1.5 each.
        val tied = ScoreCalculator.calculateDuelResult(intArrayOf(10, 5, 5, 5, 5), intArrayOf(5, 5, 5, 5, 5))
        assertArrayEquals(floatArrayOf(8.5f, 6.5f), tied, 0f)
        // Four columns won add the 2.5 majority bonus.
        val four = ScoreCalculator.calculateDuelResult(intArrayOf(9, 9, 9, 9, 1), intArrayOf(1, 1, 1, 1, 9))
        // A's 12 and B's 3 share all 15 column points, and the bonus comes on top.
        assertArrayEquals(floatArrayOf(12f + 2.5f, 3f), four, 0f)
    }
}
