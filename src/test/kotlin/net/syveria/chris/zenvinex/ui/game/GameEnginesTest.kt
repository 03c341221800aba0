/*
 * Checks scoring rules that the ZenviNex, Classic and AllerRetour engines share, along with the
 * ZenviNex bot's bonus. The rules covered are one turn scoring a full, the upper bonus threshold,
 * Plus against Moins, and the Sec, Annonce, Descendant and Montant column rules. Each turn follows
 * the same steps: compute potential scores for a hand on a grid, then place the chosen potential.
 * Placing returns a new grid that carries its totals.
 */
package net.syveria.chris.zenvinex.ui.game

import net.syveria.chris.zenvinex.database.models.GameMode
import net.syveria.chris.zenvinex.game.BotPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class GameEnginesTest {
    private val full = intArrayOf(5, 5, 5, 2, 2) // Full: 40 + 15 + 4 = 59
    /**
     * One ace, then three of each face from two to six: 1 + 6 + 9 + 12 + 15 + 18.
     */
    private val upper = intArrayOf(1, 6, 9, 12, 15, 18) // 61: one more than the bonus threshold

    @Test
    fun zenviNexTurnScoresTheChosenCell() {
        val played = mutableSetOf<Pair<Int, Int>>()
        val options = GameEngine.calculatePotentialScores(full, GameEngine.createEmptyGrid(), played, 1)
        // The potential computed for the Full row in column 1 is written back as the score, so the
        // column total and the grid total must both equal it.
        val grid = GameEngine.placeScore(GameEngine.ROW_FULL, 1, options.cells[GameEngine.ROW_FULL][1].potentialScore!!, options, played)
        assertEquals(59, grid.totalScore)
        assertEquals(59, grid.cells[GameEngine.ROW_TOTAL_GENERAL][1].score)
        assertEquals(2, GameEngine.getCurrentTurn(played))
    }

    @Test
    fun classicTurnScoresTheChosenCell() {
        val options = ClassicGameEngine.calculatePotentialScores(full, ClassicGameEngine.createEmptyGrid())
        // In the classic grid the Full is right index 1, and the turn is counted from the grid
        // itself, with no played set.
        val grid = ClassicGameEngine.placeRightScore(1, options.rightPotentialScores[1], options)
        assertEquals(59, grid.totalScore)
        assertEquals(2, ClassicGameEngine.getCurrentTurn(grid))
    }

    @Test
    fun allerRetourTurnScoresTheChosenCell() {
        val played = mutableSetOf<Pair<Int, Int>>()
        val options = AllerRetourGameEngine.calculatePotentialScores(full, AllerRetourGameEngine.createEmptyGrid(), played, 1)
        // Row 9 is the AllerRetour Full row; the cell is added to played by hand before the turn
        // is counted.
        val grid = AllerRetourGameEngine.placeScore(9, 1, options.cells[9][1].potentialScore!!, options, played)
        played.add(9 to 1)
        assertEquals(59, grid.totalScore)
        assertEquals(2, AllerRetourGameEngine.getCurrentTurn(played))
    }

    @Test
    fun bonusNeedsMoreThanSixtyInEachColumn() {
        // first replaces the ace score. 1 gives an upper total of 61 and the bonus; 0 gives
        // exactly 60 and none, so the bonus needs strictly more than 60.
        for (first in listOf(1, 0)) { // upper totals 61 then 60
            val bonus = if (first == 1) 30 else 0
            var zenviNex = GameEngine.createEmptyGrid()
            var classic = ClassicGameEngine.createEmptyGrid()
            var allerRetour = AllerRetourGameEngine.createEmptyGrid()
            val played = mutableSetOf<Pair<Int, Int>>()
            upper.forEachIndexed { row, s ->
                val score = if (row == 0) first else s
                zenviNex = GameEngine.placeScore(row, 1, score, zenviNex, played)
                classic = ClassicGameEngine.placeLeftScore(row + 2, score, classic)
                allerRetour = AllerRetourGameEngine.placeScore(row, 1, score, allerRetour, played)
            }
            assertEquals(bonus, zenviNex.cells[GameEngine.ROW_BONUS][1].score)
            assertEquals(60 + first + bonus, zenviNex.totalScore)
            // The classic left column holds the upper rows at row + 2 and the bonus at index 9.
            assertEquals(bonus, classic.leftScores[9])
            assertEquals(60 + first + bonus, classic.totalScore)
            assertEquals(60 + first + bonus, allerRetour.totalScore)
        }
        // The ZenviNex bot earns the bonus in each column on its own: two columns at 61 give 2 x 30.
        val scores = IntArray(96)
        val jouee = IntArray(96)
        // The bot's flat arrays hold cell (row, col) at col + row * 6. Columns 1 and 4 each get
        // the six upper scores and are marked played in jouee.
        for (col in listOf(1, 4)) upper.forEachIndexed { row, s -> scores[col + row * 6] = s; jouee[col + row * 6] = 1 }
        val bot = BotPlayer(GameMode.ZENVINEX, 2).apply { restoreState(scores, jouee) }
        assertEquals(2 * (61 + 30), bot.getTotalScore())
    }

    @Test
    fun plusMustEndAboveMoins() {
        val played = mutableSetOf<Pair<Int, Int>>()
        val moins12 = GameEngine.placeScore(GameEngine.ROW_MOINS, 1, 12, GameEngine.createEmptyGrid(), played)
        // 2, 2, 2, 3, 3 sums to 12, equal to the Moins, and scores 0, while 2, 2, 3, 3, 3 sums to
        // 13 and scores it. Column 4 has no Moins, so 12 counts there.
        assertEquals(0, GameEngine.calculateScoreForCell(intArrayOf(2, 2, 2, 3, 3), GameEngine.ROW_PLUS, 1, moins12))
        assertEquals(13, GameEngine.calculateScoreForCell(intArrayOf(2, 2, 3, 3, 3), GameEngine.ROW_PLUS, 1, moins12))
        assertEquals(12, GameEngine.calculateScoreForCell(intArrayOf(2, 2, 2, 3, 3), GameEngine.ROW_PLUS, 4, moins12))
        val plus20 = ClassicGameEngine.placeRightScore(4, 20, ClassicGameEngine.createEmptyGrid())
        // Classic right index 4 is Plus, set to 20; a Moins at index 5 summing to 20 scores 0,
        // while one summing to 19 scores 19.
        assertEquals(0, ClassicGameEngine.calculateRightScore(5, intArrayOf(4, 4, 4, 4, 4), plus20))
        assertEquals(19, ClassicGameEngine.calculateRightScore(5, intArrayOf(3, 4, 4, 4, 4), plus20))
        val arMoins12 = AllerRetourGameEngine.placeScore(13, 2, 12, AllerRetourGameEngine.createEmptyGrid(), emptySet())
        // AllerRetour keeps Moins at row 13 and Plus at row 12; in column 2 a Plus of 12 against a
        // Moins of 12 scores 0.
        assertEquals(0, AllerRetourGameEngine.calculateScoreForCell(intArrayOf(2, 2, 2, 3, 3), 12, 2, arMoins12))
    }

    @Test
    fun secScoresOnTheFirstRollAndAnnonceOnlyTheAnnouncedCell() {
        val yams = intArrayOf(6, 6, 6, 6, 6)
        val grid = GameEngine.createEmptyGrid()
        val played = emptySet<Pair<Int, Int>>()
        val roll1 = GameEngine.calculatePotentialScores(yams, grid, played, 1)
        assertEquals(100, roll1.cells[GameEngine.ROW_YAMS][4].potentialScore)
        assertEquals(100, roll1.cells[GameEngine.ROW_YAMS][5].potentialScore)
        val roll2 = GameEngine.calculatePotentialScores(yams, grid, played, 2)
        assertEquals(0, roll2.cells[GameEngine.ROW_YAMS][4].potentialScore) // Sec after roll 1: still writable, 0
        assertEquals(0, roll2.cells[GameEngine.ROW_YAMS][5].potentialScore) // Annonce not announced: 0
        // With the Yams row of column 5 announced, that cell scores 100 on roll 3, and the Moins 8
        // cell of the same column is closed.
        val announced = GameEngine.calculatePotentialScores(yams, grid, played, 3, GameEngine.ROW_YAMS to 5)
        assertEquals(100, announced.cells[GameEngine.ROW_YAMS][5].potentialScore)
        assertFalse(announced.cells[GameEngine.ROW_MOINS8][5].isPlayable)
        // Descendant opens only its next row, Montant only its next row from the bottom.
        assertTrue(roll1.cells[0][2].isPlayable && !roll1.cells[1][2].isPlayable)
        assertTrue(roll1.cells[GameEngine.ROW_YAMS][3].isPlayable && !roll1.cells[GameEngine.ROW_MOINS8][3].isPlayable)
    }
}
