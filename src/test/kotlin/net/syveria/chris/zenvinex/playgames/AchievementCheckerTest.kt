/*
 * Feeds a finished solo grid and one duel result to AchievementChecker and checks which unlocks
 * come back and which do not.
 */
package net.syveria.chris.zenvinex.playgames

import net.syveria.chris.zenvinex.playgames.AchievementAction.Unlock
import net.syveria.chris.zenvinex.ui.game.GameEngine
import net.syveria.chris.zenvinex.ui.game.GameScoreFormatter
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AchievementCheckerTest {
    @Test
    fun finishedGamesAndDuelsUnlockTheirAchievements() {
        var grid = GameEngine.createEmptyGrid()
        val played = mutableSetOf<Pair<Int, Int>>()
        // Columns 1..5 get 1, 6, 9, 12, 15 and 18 in rows 0..5, which sums to 61 per column.
        for (col in 1..5) listOf(1, 6, 9, 12, 15, 18).forEachIndexed { row, s -> grid = GameEngine.placeScore(row, col, s, grid, played) }
        val game = AchievementChecker.checkZenviNexAchievements(GameScoreFormatter.formatZenviNex(grid, grid.totalScore))
        assertTrue(Unlock(AchievementIds.ZENVINEX_5_BONUS) in game)
        assertFalse(Unlock(AchievementIds.ZENVINEX_GOUROU) in game) // 5 x 91 = 455, below 2000

        // A bot duel won by 120 points at level 4, with levels 0, 1, 2 and 4 beaten so far. A win
        // streak of 1 must not unlock DUEL_SERIE.
        val duel = AchievementChecker.checkDuelAchievements(
            DuelResult(isVictory = true, isVsBot = true, botLevel = 4, scoreDifference = 120),
            DuelStats(totalDuels = 3, totalWins = 1, currentWinStreak = 1, beatenBotLevels = setOf(0, 1, 2, 4))
        )
        val expected = listOf(AchievementIds.DUEL_PREMIER_SANG, AchievementIds.DUEL_SANS_PITIE, AchievementIds.DUEL_BOTS)
        assertTrue(duel.containsAll(expected.map { Unlock(it) }))
        assertFalse(Unlock(AchievementIds.DUEL_SERIE) in duel)
    }
}
