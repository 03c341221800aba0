package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.runComposeUiTest
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.runBlocking
import net.syveria.chris.zenvinex.database.LocalDatabaseRepository
import net.syveria.chris.zenvinex.database.models.GameMode
import net.syveria.chris.zenvinex.database.models.SavedGameType
import net.syveria.chris.zenvinex.game.ScoreCalculator
import net.syveria.chris.zenvinex.ui.game.GameCacheUtils
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import zenvinex.composeapp.generated.resources.*

/**
 * The three solo games played through their screens (GameScreenDemo, ClassicGameScreenDemo,
 * AllerRetourGameScreenDemo): rolls, kept dice, written cells, the game-over dialog, and the saved
 * game that comes back on the next opening.
 */
@OptIn(ExperimentalTestApi::class)
class SoloGamesTest {

    private fun s(res: StringResource, vararg args: Any) = runBlocking { getString(res, *args) }

    @Before
    fun noSavedGames() = GameCacheUtils.getRecoverableGames().forEach { GameCacheUtils.deleteGame(it.sessionId) }

    // ---- reading and driving the screen -------------------------------------------------------

    private val writable = SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick) and isEnabled()

    /** Rows by the y of their label, columns by the x of their header. */
    private class GridMap(val rowY: Map<Int, Float>, val colX: Map<Int, Float>) {
        fun at(n: SemanticsNode): Pair<Int, Int> {
            val c = n.boundsInRoot.center
            return rowY.minBy { abs(it.value - c.y) }.key to colX.minBy { abs(it.value - c.x) }.key
        }
    }

    private fun ComposeUiTest.textNodes(text: String) =
        onAllNodes(hasText(text) and !hasClickAction()).fetchSemanticsNodes().sortedBy { it.boundsInRoot.center.x }

    /**
     * The grid's map, read again at each call: the grid scrolls. Row labels are taken in the label
     * column (found at the start), as a toast or a written cell may show the same text.
     */
    private fun ComposeUiTest.gridMap(rowLabels: Map<Int, StringResource>, headers: List<StringResource>): () -> GridMap {
        val labelX = textNodes(s(rowLabels.values.first())).first().boundsInRoot.center.x
        // Classic shows the same header ("Lib") over its two columns: the n-th match is column n.
        val cols = headers.withIndex().groupBy({ s(it.value) }, { it.index })
            .flatMap { (text, idx) -> idx.zip(textNodes(text).map { it.boundsInRoot.center.x }) }.toMap()
        return {
            GridMap(rowLabels.mapValues { (_, r) -> textNodes(s(r)).minBy { abs(it.boundsInRoot.center.x - labelX) }.boundsInRoot.center.y }, cols)
        }
    }

    private fun ComposeUiTest.cells(map: GridMap, colBase: Int): Map<Pair<Int, Int>, SemanticsNode> =
        onAllNodes(writable).fetchSemanticsNodes().associateBy { n -> map.at(n).let { it.first to it.second + colBase } }

    private fun ComposeUiTest.dice(): IntArray =
        onAllNodes(hasContentDescription(s(Res.string.dice_value_description, 0).dropLast(1), substring = true))
            .fetchSemanticsNodes().map { it.config[SemanticsProperties.ContentDescription].first().takeLastWhile(Char::isDigit).toInt() }
            .toIntArray().also { assertEquals(5, it.size) }

    private fun ComposeUiTest.act(node: SemanticsNode, action: SemanticsPropertyKey<AccessibilityAction<() -> Boolean>>) {
        onAllNodes(SemanticsMatcher("node ${node.id}") { it.id == node.id }).onFirst().performSemanticsAction(action)
        waitForIdle()
    }

    /** Keeps dice 2-5, marks die 1 to be rolled again and rolls (roll number [next]). */
    private fun ComposeUiTest.rerollFirstDie(next: Int) {
        act(onAllNodes(hasContentDescription(s(Res.string.dice_value_description, 0).dropLast(1), substring = true)).fetchSemanticsNodes().first(), SemanticsActions.OnClick)
        act(onAllNodes(hasContentDescription("Lancer $next")).fetchSemanticsNodes().single(), SemanticsActions.OnClick)
    }

    // ---- the rules, for the written cells -------------------------------------------------------

    /** A written cell's score: the figure of its row, with the Plus/Moins rule of its column. */
    private fun ruleScore(row: Int, dice: IntArray, plus: Int?, moins: Int?): Int {
        val v = ScoreCalculator.calculateScoreZenviNex(row, dice)
        return when (row) {
            12 -> if (moins != null && moins >= v) 0 else v
            13 -> if (plus != null && plus <= v) 0 else v
            else -> v
        }
    }

    /** A column's total: upper rows, +30 once they reach 61, lower rows. */
    private fun columnTotal(cells: Map<Int, Int>): Int {
        val upper = (0..5).sumOf { cells[it] ?: 0 }
        return upper + (if (upper >= 61) 30 else 0) + (8..15).sumOf { cells[it] ?: 0 }
    }

    /** The game-over dialog is open and the total shows there and in the stats bar. */
    private fun ComposeUiTest.assertGameOverDialog(expected: Int) {
        onNodeWithText(s(Res.string.ok)).assertExists()
        assertEquals("nodes showing the total $expected", 2, onAllNodes(hasText(expected.toString())).fetchSemanticsNodes().size)
    }

    private val zenvinexRows = mapOf(0 to Res.string.un, 1 to Res.string.deux, 2 to Res.string.trois, 3 to Res.string.quatre,
        4 to Res.string.cinq, 5 to Res.string.six, 8 to Res.string.brelan, 9 to Res.string.full, 10 to Res.string.suite,
        11 to Res.string.carre, 12 to Res.string.plus, 13 to Res.string.moins, 14 to Res.string.moins8, 15 to Res.string.yams)

    // ---- one game per mode ------------------------------------------------------------------------

    /**
     * The stats bar's back arrow, then 70 moves: the free, down and up columns (some after keeping
     * four dice and rolling one again), Sec at the first roll and once after it (0), Annonce written at the first roll, announced then
     * written at the second roll, and announced then written by itself after the third roll.
     */
    @Test
    fun zenvinexGameToItsEnd() = runComposeUiTest {
        var backed = false
        setContent { GameScreenDemo(playerName = "Test", onBack = { backed = true }) }
        waitForIdle()
        onNodeWithContentDescription(s(Res.string.cd_back)).performSemanticsAction(SemanticsActions.OnClick)
        assertTrue("the stats bar's back button", backed)
        val map = gridMap(zenvinexRows, listOf(Res.string.lib, Res.string.des, Res.string.mon, Res.string.sec, Res.string.ann))
        val written = Array(6) { mutableMapOf<Int, Int>() }
        for (move in 0 until 70) {
            var roll = 1
            val (cell, node) = cells(map(), 1).entries.minBy { it.key.first + it.key.second * 100 }.toPair()
            val (row, col) = cell
            var target = node
            var announced = false
            when {
                col <= 3 && move % 2 == 0 -> { rerollFirstDie(2); roll = 2 }
                col == 4 && move % 7 == 3 -> { rerollFirstDie(2); roll = 2 }
                col == 5 && move % 3 == 1 -> {
                    act(node, SemanticsActions.OnClick); announced = true // a plain click announces
                    rerollFirstDie(2); roll = 2
                }
                col == 5 && move % 3 == 2 -> {
                    act(node, SemanticsActions.OnClick); announced = true
                    rerollFirstDie(2)
                    mainClock.autoAdvance = false
                    rerollFirstDie(3)
                    mainClock.advanceTimeByFrame()
                    val d = dice()
                    written[col][row] = ruleScore(row, d, written[col][12], written[col][13])
                    // The announced cell is written by itself after a second, then the next turn is rolled.
                    mainClock.advanceTimeBy(2_500)
                    mainClock.autoAdvance = true
                    waitForIdle()
                    continue
                }
            }
            if (roll > 1) target = cells(map(), 1).getValue(cell)
            val d = dice()
            val score = when {
                col == 4 && roll > 1 -> 0
                col == 5 && roll > 1 && !announced -> 0
                else -> ruleScore(row, d, written[col][12], written[col][13])
            }
            written[col][row] = score
            act(target, SemanticsActions.OnLongClick)
        }
        assertGameOverDialog((1..5).sumOf { columnTotal(written[it]) })
    }

    /** The announced cell written by hand in the second before it writes itself: written once, and the game goes on. */
    @Test
    fun announcedCellWrittenDuringItsPause() = runComposeUiTest {
        setContent { GameScreenDemo(playerName = "Test") }
        waitForIdle()
        val map = gridMap(zenvinexRows, listOf(Res.string.lib, Res.string.des, Res.string.mon, Res.string.sec, Res.string.ann))
        val (cell, node) = cells(map(), 1).entries.first { it.key.second == 5 }.toPair()
        act(node, SemanticsActions.OnClick)
        rerollFirstDie(2)
        mainClock.autoAdvance = false
        rerollFirstDie(3)
        mainClock.advanceTimeByFrame()
        act(cells(map(), 1).getValue(cell), SemanticsActions.OnLongClick)
        mainClock.advanceTimeBy(2_500)
        mainClock.autoAdvance = true
        waitForIdle()
        onNodeWithText(s(Res.string.tour_format, 2, 70), substring = true).assertExists()
    }

    @Test
    fun classicGameToItsEnd() = runComposeUiTest {
        var round by mutableStateOf(0)
        // Keyed by a round number that "New game" bumps, as the root joins the solo screens.
        setContent { key(round) { ClassicGameScreenDemo(playerName = "Test", onReplay = { round++ }) } }
        waitForIdle()
        val rows = listOf(Res.string.brelan, Res.string.full, Res.string.suite, Res.string.carre, Res.string.plus,
            Res.string.moins, Res.string.moins8, Res.string.yams).withIndex().associate { it.index to it.value }
        val map = gridMap(rows, listOf(Res.string.lib, Res.string.lib))
        val left = mutableMapOf<Int, Int>()
        val right = mutableMapOf<Int, Int>()
        for (move in 0 until 14) {
            if (move % 2 == 1) rerollFirstDie(2)
            val d = dice()
            val (cell, node) = cells(map(), 0).entries.minBy { it.key.second * 100 + it.key.first }.toPair()
            val (row, side) = cell
            if (side == 0) left[row] = d.count { it == row - 1 } * (row - 1)
            else right[row] = ruleScore(listOf(8, 9, 10, 11, 12, 13, 14, 15)[row], d, right[4], right[5])
            act(node, SemanticsActions.OnLongClick)
        }
        val upper = left.values.sum()
        val expected = upper + (if (upper > 60) 30 else 0) + right.values.sum()
        assertGameOverDialog(expected)
        // The local history keeps the 10 left and the 10 right cells, the layout the score detail reads.
        val saved = LocalDatabaseRepository().getScores(GameMode.CLASSIC).maxBy { it.id }
        assertEquals(expected, saved.total)
        assertEquals(20, saved.cellScores.size)
        assertEquals((2..7).map { left[it] }, saved.cellScores.subList(2, 8))
        assertEquals((0..7).map { right[it] }, saved.cellScores.subList(10, 18))

        // "New game" in the dialog starts the mode over: a fresh first turn, no dialog, no recovery offer.
        onNodeWithText(s(Res.string.recovery_new_game_button)).performClick()
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText(s(Res.string.ok)).fetchSemanticsNodes().isEmpty() }
        onNodeWithText(s(Res.string.recovery_title)).assertDoesNotExist()
        onNodeWithText(s(Res.string.tour_format, 1, 14), substring = true).assertExists()
    }

    @Test
    fun allerRetourGameToItsEnd() = runComposeUiTest {
        setContent { AllerRetourGameScreenDemo(playerName = "Test") }
        waitForIdle()
        val map = gridMap(zenvinexRows, listOf(Res.string.lib, Res.string.des, Res.string.mon))
        val written = Array(4) { mutableMapOf<Int, Int>() }
        for (move in 0 until 42) {
            if (move % 3 == 0) rerollFirstDie(2)
            val d = dice()
            val (cell, node) = cells(map(), 1).entries.minBy { it.key.first + it.key.second * 100 }.toPair()
            val (row, col) = cell
            written[col][row] = ruleScore(row, d, written[col][12], written[col][13])
            act(node, SemanticsActions.OnLongClick)
        }
        assertGameOverDialog((1..3).sumOf { columnTotal(written[it]) })
    }

    // ---- saved game ---------------------------------------------------------------------------------

    /** Everything the screen shows as text or dice, with its place. */
    private fun ComposeUiTest.screen(): List<String> =
        onAllNodes(SemanticsMatcher("text or description") { it.config.getOrNull(SemanticsProperties.Text) != null || it.config.getOrNull(SemanticsProperties.ContentDescription) != null })
            .fetchSemanticsNodes().map { n ->
                val c = n.boundsInRoot.center
                "${n.config.getOrNull(SemanticsProperties.Text)} ${n.config.getOrNull(SemanticsProperties.ContentDescription)} @${c.x.roundToInt()},${c.y.roundToInt()}"
            }.sorted()

    /**
     * Two moves are written in each mode, the screen is closed and opened again: the recovery dialog
     * offers the game and brings back the same grid, dice and totals. Opened from the Games list
     * with its session id, that game is the one offered even when a newer one of its type is saved,
     * and its move history goes on from the saved moves.
     */
    @Test
    fun savedGameComesBackAsItWas() = runComposeUiTest {
        var mode by mutableStateOf(-1)
        var resumeId by mutableStateOf<String?>(null)
        setContent {
            when (mode) {
                0 -> GameScreenDemo(playerName = "Test", resumeSessionId = resumeId)
                1 -> ClassicGameScreenDemo(playerName = "Test", resumeSessionId = resumeId)
                2 -> AllerRetourGameScreenDemo(playerName = "Test", resumeSessionId = resumeId)
            }
        }
        val types = listOf(SavedGameType.ZENVINEX, SavedGameType.CLASSIC, SavedGameType.ALLER_RETOUR)
        for (m in 0..2) {
            mode = m; resumeId = null
            waitForIdle()
            // The cells with the best scores, so that the totals the save must bring back are not 0.
            repeat(2) {
                act(onAllNodes(writable).fetchSemanticsNodes().maxBy { n ->
                    n.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text?.toIntOrNull() ?: -1
                }, SemanticsActions.OnLongClick)
            }
            rerollFirstDie(2)
            mainClock.advanceTimeBy(5_000) // celebrations gone
            val before = screen()
            mode = -1; waitForIdle()
            mode = m; waitForIdle()
            onNodeWithText(s(Res.string.recovery_recover_button)).performSemanticsAction(SemanticsActions.OnClick)
            waitForIdle()
            assertEquals(before, screen())

            // A newer game of the same type is saved; the Games list's choice is still the one offered.
            resumeId = GameCacheUtils.getRecoverableGames(types[m]).single().sessionId
            mode = -1; waitForIdle()
            val newer = GameCacheUtils.generateSessionId()
            when (m) {
                0 -> GameCacheUtils.saveZenviNexGame(newer, GameScreenState(), emptySet())
                1 -> GameCacheUtils.saveClassicGame(newer, ClassicGameScreenState())
                else -> GameCacheUtils.saveAllerRetourGame(newer, AllerRetourGameScreenState())
            }
            mode = m; waitForIdle()
            onNodeWithText(s(Res.string.recovery_recover_button)).performSemanticsAction(SemanticsActions.OnClick)
            waitForIdle()
            assertEquals(before, screen())

            // A move after the resume: the save's history, sent with the final score, keeps the two before it.
            act(onAllNodes(writable).fetchSemanticsNodes().first(), SemanticsActions.OnLongClick)
            assertEquals(3, GameCacheUtils.restoreMoveHistory(resumeId!!).size)
            mode = -1; waitForIdle()
        }
    }
}
