/*
 * Drives the three bot players through full games on a virtual clock and mirrors each reported
 * move into a grid of the matching engine. Each listener checks the move against that mirror
 * before writing it, and the final checks compare the bot's own total with the mirror. A restored
 * Classic bot is also played for one turn to check the Plus/Moins rule after a resume.
 */
package net.syveria.chris.zenvinex.game

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import net.syveria.chris.zenvinex.database.models.GameMode
import net.syveria.chris.zenvinex.ui.game.AllerRetourGameEngine
import net.syveria.chris.zenvinex.ui.game.ClassicGameEngine
import net.syveria.chris.zenvinex.ui.game.GameEngine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Each bot plays whole games (virtual time) at the lowest and highest level; every move is checked
 * against the solo engine of its mode: the cell must be open and the score the one the rules give.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class BotPlayersTest {
    /**
     * Undoes the setMain call of the Aller-Retour test, so the test main dispatcher does not carry
     * over into later tests.
     */
    @After
    fun tearDown() = Dispatchers.resetMain()

    /**
     * Each turn is followed by advanceUntilIdle, which runs the bot's delays in virtual time. All
     * of a turn's callbacks have therefore fired before the next turn starts.
     */
    private suspend fun TestScope.playGame(moves: Int, playTurn: () -> Unit) {
        repeat(moves) {
            playTurn()
            advanceUntilIdle()
        }
    }

    @Test
    fun zenviNexBotPlaysLegalGames() = runTest {
        for (level in listOf(0, 4)) {
            val bot = BotPlayer(GameMode.ZENVINEX, level)
            var grid = GameEngine.createEmptyGrid()
            val played = mutableSetOf<Pair<Int, Int>>()
            // rolls and announced copy what the bot reported during the turn, because the
            // potential scores take both the roll count and the announced cell.
            var rolls = 0
            var announced: Pair<Int, Int>? = null
            bot.listener = object : BotPlayer.BotListener {
                override fun onBotRoll(diceValues: IntArray, keptDice: BooleanArray, rollCount: Int) { rolls = rollCount }
                override fun onBotAnnounce(row: Int, col: Int) { announced = row to col }
                // An announcement ends with its turn, so the next move is checked as unannounced
                // unless the bot announces again.
                override fun onBotTurnEnd() { announced = null }
                override fun onBotMove(row: Int, col: Int, score: Int, diceValues: IntArray) {
                    // Scores are computed on the grid as it stood before this move is placed.
                    val options = GameEngine.calculatePotentialScores(diceValues, grid, played, rolls, announced)
                    val cell = options.cells[row][col]
                    assertTrue("level $level: ($row,$col) not open", cell.isPlayable)
                    // The bot writes an Annonce cell it has not announced as a scratch (0).
                    val expected = if (col == 5 && announced == null) 0 else cell.potentialScore
                    assertEquals("level $level: score of ($row,$col)", expected, score)
                    grid = GameEngine.placeScore(row, col, score, grid, played)
                }
            }
            // The test gives a full game 70 turns, and isGameComplete must hold afterwards.
            playGame(70) { bot.playTurn(this) }
            assertTrue(GameEngine.isGameComplete(played))
            // Equal totals show that the bot's own scoring agrees with the engine.
            assertEquals(grid.totalScore, bot.getTotalScore())
        }
    }

    @Test
    fun classicBotPlaysLegalGames() = runTest {
        for (level in listOf(0, 4)) {
            val bot = ClassicBotPlayer(level)
            var grid = ClassicGameEngine.createEmptyGrid()
            bot.listener = object : ClassicBotPlayer.BotListener {
                override fun onBotRoll(diceValues: IntArray, keptDice: BooleanArray, rollCount: Int) {}
                override fun onBotTurnEnd() {}
                override fun onBotMove(row: Int, isLeft: Boolean, score: Int, diceValues: IntArray) {
                    if (isLeft) {
                        // A left move must target a playable, still empty row. Its score depends
                        // only on the dice, while a right score also takes the grid.
                        assertTrue("level $level: left $row", row in ClassicGameEngine.LEFT_PLAYABLE_ROWS && !grid.leftPlayed[row])
                        assertEquals(ClassicGameEngine.calculateLeftScore(row, diceValues), score)
                        grid = ClassicGameEngine.placeLeftScore(row, score, grid)
                    } else {
                        assertTrue("level $level: right $row", row in ClassicGameEngine.RIGHT_PLAYABLE_ROWS && !grid.rightPlayed[row])
                        assertEquals(ClassicGameEngine.calculateRightScore(row, diceValues, grid), score)
                        grid = ClassicGameEngine.placeRightScore(row, score, grid)
                    }
                }
            }
            // A Classic game is played here in 14 turns.
            playGame(14) { bot.playTurn(this) }
            assertTrue(ClassicGameEngine.isGameComplete(grid))
            assertEquals(grid.totalScore, bot.getTotalScore())
        }
    }

    /** A resumed duel: Plus was written at 5 before the save, so the bot's last cell, Moins, scores 0. */
    @Test
    fun restoredClassicBotKeepsThePlusMoinsRule() = runTest {
        var grid = ClassicGameEngine.createEmptyGrid()
        // Builds the grid as the save left it: every left row holds 0, and the right rows are
        // written except row 5, with row 4 (Plus) at 5.
        for (row in ClassicGameEngine.LEFT_PLAYABLE_ROWS) grid = ClassicGameEngine.placeLeftScore(row, 0, grid)
        for (row in ClassicGameEngine.RIGHT_PLAYABLE_ROWS - 5) grid = ClassicGameEngine.placeRightScore(row, if (row == 4) 5 else 0, grid)
        // The saved arrays hold the same state: entry 14 keeps the Plus score of 5, and entries
        // 6..9 and 15 are unplayed (-1 as score, 0 in jouee).
        val scores = IntArray(20) { if (it == 14) 5 else if (it in 6..9 || it == 15) -1 else 0 }
        val jouee = IntArray(20) { if (it in 6..9 || it == 15) 0 else 1 }
        val bot = ClassicBotPlayer(4)
        bot.restoreState(scores, jouee)
        var written: Pair<Int, Int>? = null
        bot.listener = object : ClassicBotPlayer.BotListener {
            override fun onBotRoll(diceValues: IntArray, keptDice: BooleanArray, rollCount: Int) {}
            override fun onBotTurnEnd() {}
            override fun onBotMove(row: Int, isLeft: Boolean, score: Int, diceValues: IntArray) {
                written = row to score
                // The score is checked against the grid holding Plus at 5, so the engine applies
                // the same Plus/Moins rule the bot must keep.
                assertEquals(ClassicGameEngine.calculateRightScore(row, diceValues, grid), score)
            }
        }
        // The single move of this turn must be row 5, scored 0.
        playGame(1) { bot.playTurn(this) }
        assertEquals(5 to 0, written)
    }

    @Test
    fun allerRetourBotPlaysLegalGames() = runTest {
        // The Aller-Retour bot reports on the main dispatcher.
        Dispatchers.setMain(StandardTestDispatcher(testScheduler))
        for (level in listOf(0, 4)) {
            val bot = AllerRetourBotPlayer(level)
            var grid = AllerRetourGameEngine.createEmptyGrid()
            val played = mutableSetOf<Pair<Int, Int>>()
            bot.setListener(object : AllerRetourBotPlayer.BotListener {
                override fun onBotRoll(diceValues: IntArray, keptDice: BooleanArray, rollCount: Int) {}
                override fun onBotTurnEnd() {}
                override fun onBotMove(row: Int, col: Int, score: Int, diceValues: IntArray) {
                    val options = AllerRetourGameEngine.calculatePotentialScores(diceValues, grid, played, 1)
                    assertTrue("level $level: ($row,$col) not open", options.cells[row][col].isPlayable)
                    assertEquals("level $level: score of ($row,$col)", options.cells[row][col].potentialScore, score)
                    grid = AllerRetourGameEngine.placeScore(row, col, score, grid, played)
                    // played is updated here, after placeScore, so the next move's options see
                    // this cell as taken.
                    played.add(row to col)
                }
            })
            // The test gives a full Aller-Retour game 42 turns.
            playGame(42) { bot.playTurn(this) }
            assertTrue(AllerRetourGameEngine.isGameComplete(played))
            assertEquals(grid.totalScore, bot.getTotalScore())
        }
    }
}
