package net.syveria.chris.zenvinex.game

import org.junit.Assert.assertEquals
import org.junit.Test

class ScoreCalculatorTest {
    @Test
    fun figuresScoreAsTheRulesSay() {
        assertEquals(48, ScoreCalculator.calculateBrelan(intArrayOf(6, 6, 6, 6, 6)))
        assertEquals(58, ScoreCalculator.calculateCarre(intArrayOf(2, 2, 2, 2, 2)))
        assertEquals(0, ScoreCalculator.calculateCarre(intArrayOf(2, 2, 2, 5, 5)))
        assertEquals(9, ScoreCalculator.calculateNumberScore(intArrayOf(3, 3, 3, 1, 2), 3))
    }
}
