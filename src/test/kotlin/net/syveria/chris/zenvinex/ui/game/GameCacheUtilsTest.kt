/*
 * Saves a game of each mode under a fresh session id with GameCacheUtils, then restores it and
 * compares it with what was saved. Every id goes through newSession, so the @After hook deletes
 * each save even when an assertion fails. Grids are compared with their first column dropped, and
 * then the whole state is compared with the restored grid put in its place. Everything except that
 * first column must therefore come back equal.
 */
package net.syveria.chris.zenvinex.ui.game

import net.syveria.chris.zenvinex.ui.components.DiceState
import net.syveria.chris.zenvinex.ui.components.DiceZoneState
import net.syveria.chris.zenvinex.ui.screens.AllerRetourGameScreenState
import net.syveria.chris.zenvinex.ui.screens.ClassicGameScreenState
import net.syveria.chris.zenvinex.ui.screens.GameScreenState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** A game in progress is saved locally and comes back as it was. */
class GameCacheUtilsTest {
    private val sessions = mutableListOf<String>()
    /**
     * Shared dice 3, 3, 5, 1, 6 after two rolls, with the last two marked to reroll (i > 2), so
     * reroll flags and the roll count are part of every round trip.
     */
    private val dice = DiceZoneState(dice = listOf(3, 3, 5, 1, 6).mapIndexed { i, v -> DiceState(v, toReroll = i > 2) }, rollCount = 2)

    private fun newSession() = GameCacheUtils.generateSessionId().also { sessions += it }

    @After
    fun cleanUp() = sessions.forEach { GameCacheUtils.deleteGame(it) }

    @Test
    fun zenviNexGameComesBackAsSaved() {
        val played = mutableSetOf<Pair<Int, Int>>()
        var grid = GameEngine.createEmptyGrid()
        for ((row, col, score) in listOf(Triple(0, 2, 3), Triple(15, 3, 100), Triple(9, 4, 59))) grid = GameEngine.placeScore(row, col, score, grid, played)
        // announcedCell is set to 14 to 5, so the announcement must also survive the save.
        val state = GameScreenState(diceZone = dice, scoreGrid = grid, playedCells = played, totalScore = grid.totalScore, announcedCell = 14 to 5)
        val id = newSession()
        GameCacheUtils.saveZenviNexGame(id, state, played)
        // The restore returns null when no matching save exists, as in the duel case below, hence
        // the !!.
        val (restored, restoredPlayed) = GameCacheUtils.restoreZenviNexGame(id)!!
        assertEquals(played, restoredPlayed)
        assertEquals(grid.cells.map { it.drop(1) }, restored.scoreGrid.cells.map { it.drop(1) })
        assertEquals(state.copy(scoreGrid = restored.scoreGrid), restored)
    }

    @Test
    fun classicGameComesBackWithItsTotalsAndBonus() {
        var grid = ClassicGameEngine.createEmptyGrid()
        listOf(1, 6, 9, 12, 15, 18).forEachIndexed { i, s -> grid = ClassicGameEngine.placeLeftScore(i + 2, s, grid) }
        // Upper 1 + 6 + 9 + 12 + 15 + 18 = 61 earns the 30 bonus, and right index 1 holds 59, so
        // the total is 150.
        grid = ClassicGameEngine.placeRightScore(1, 59, grid)
        val state = ClassicGameScreenState(diceZone = dice, scoreGrid = grid)
        val id = newSession()
        GameCacheUtils.saveClassicGame(id, state)
        val restored = GameCacheUtils.restoreClassicGame(id)!!
        assertEquals(61 + 30 + 59, restored.totalScore)
        assertEquals(state, restored)
    }

    @Test
    fun allerRetourGameComesBackAsSavedAndSoloScreensSkipDuelSaves() {
        val played = mutableSetOf<Pair<Int, Int>>()
        var grid = AllerRetourGameEngine.createEmptyGrid()
        for ((row, col, score) in listOf(Triple(0, 2, 3), Triple(15, 3, 100), Triple(9, 1, 59))) {
            grid = AllerRetourGameEngine.placeScore(row, col, score, grid, played)
            // The played set is filled by hand after each AllerRetour placement, and this set is
            // what the restore must give back.
            played.add(row to col)
        }
        val state = AllerRetourGameScreenState(diceZone = dice, scoreGrid = grid, playedCells = played, totalScore = grid.totalScore)
        val id = newSession()
        GameCacheUtils.saveAllerRetourGame(id, state)
        val (restored, restoredPlayed) = GameCacheUtils.restoreAllerRetourGame(id)!!
        assertEquals(played, restoredPlayed)
        assertEquals(grid.cells.map { it.drop(1) }, restored.scoreGrid.cells.map { it.drop(1) })
        assertEquals(state.copy(scoreGrid = restored.scoreGrid), restored)

        // A bot duel of the same type is restored by the duel screen only.
        val duel = newSession()
        // Of this duel save only the player's played cells, the bot level and the player score are
        // checked below; the other arguments just fill the record.
        GameCacheUtils.saveDuelAllerRetourGame(duel, grid, played, AllerRetourGameEngine.createEmptyGrid(), emptySet(),
            IntArray(5) { 2 }, BooleanArray(5), 1, IntArray(5), BooleanArray(5), 0,
            grid.totalScore, 0, true, 3, "Bot3", botLevel = 3)
        // Saved as a duel, the id is not found by the solo restore, which returns null.
        assertNull(GameCacheUtils.restoreAllerRetourGame(duel))
        val duelData = GameCacheUtils.restoreDuelAllerRetourGame(duel)!!
        assertEquals(played, duelData.playerPlayedCells)
        assertEquals(3, duelData.botLevel)
        assertEquals(grid.totalScore, duelData.playerScore)
    }
}
