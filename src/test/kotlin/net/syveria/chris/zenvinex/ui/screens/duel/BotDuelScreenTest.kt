package net.syveria.chris.zenvinex.ui.screens.duel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.runComposeUiTest
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.runBlocking
import kotlin.time.Duration.Companion.minutes
import net.syveria.chris.zenvinex.database.models.SavedGameMode
import net.syveria.chris.zenvinex.database.models.SavedGameType
import net.syveria.chris.zenvinex.ui.game.GameCacheUtils
import net.syveria.chris.zenvinex.ui.screens.AllerRetourDuelScreenEntry
import net.syveria.chris.zenvinex.ui.screens.ClassicDuelScreenEntry
import net.syveria.chris.zenvinex.ui.screens.DuelScreenEntry
import org.jetbrains.compose.resources.getString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.confirm
import zenvinex.composeapp.generated.resources.result_defeat
import zenvinex.composeapp.generated.resources.result_draw
import zenvinex.composeapp.generated.resources.result_victory

/**
 * A whole duel against the bot in each mode, through the screen: the container rolls at the start
 * of each of the player's turns, the test places the score in the first playable cell (long
 * press, confirming when asked), the bot plays its turns, until the result dialog shows.
 */
@OptIn(ExperimentalTestApi::class)
class BotDuelScreenTest {
    private val results = runBlocking {
        listOf(getString(Res.string.result_victory), getString(Res.string.result_defeat), getString(Res.string.result_draw))
    }
    private val confirm = runBlocking { getString(Res.string.confirm) }

    /** The roll button reads "Lancer n" for the next roll: past "Lancer 1" the player has rolled. */
    private val rolled = SemanticsMatcher("player has rolled") { node ->
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.any { it.matches(Regex("Lancer [2-4]")) } == true
    }
    private val placeable = SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick) and isEnabled()

    private val resultShown = results.map { hasText(it) }.reduce { a, b -> a or b }

    private fun ComposeUiTest.gameOver() = onAllNodes(resultShown).fetchSemanticsNodes().isNotEmpty()
    private fun ComposeUiTest.playerMayPlace() = onAllNodes(rolled, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /** Lets the game run (bot turns, rolls) half a second at a time until [condition] holds. */
    private fun ComposeUiTest.runUntil(condition: () -> Boolean) {
        repeat(200) { if (condition()) return; mainClock.advanceTimeBy(500) }
        assertTrue("the duel got stuck", condition())
    }

    /** Spinners wait instead of asking for a frame every 16 ms, so the clock runs the bot's turns fast. */
    private val noInfiniteAnimations = object : InfiniteAnimationPolicy {
        override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = awaitCancellation()
    }

    private fun duelTest(block: ComposeUiTest.() -> Unit) =
        runComposeUiTest(effectContext = noInfiniteAnimations, testTimeout = 5.minutes) { block() }

    /** Plays the player's turns (first playable cell) until the result shows or [limit] turns are played. */
    private fun ComposeUiTest.playTurns(limit: Int): Int {
        var placed = 0
        while (placed < limit) {
            runUntil { gameOver() || playerMayPlace() }
            if (gameOver()) break
            // Cells that look playable but refuse the score are skipped: the next one is tried.
            val cells = onAllNodes(placeable).fetchSemanticsNodes().size
            for (i in 0 until cells) {
                onAllNodes(placeable)[i].performSemanticsAction(SemanticsActions.OnLongClick)
                waitForIdle()
                onAllNodes(hasText(confirm)).fetchSemanticsNodes().firstOrNull()?.let { onAllNodes(hasText(confirm)).onFirst().performClick() }
                waitForIdle()
                if (!playerMayPlace()) break
            }
            placed++
        }
        runUntil { gameOver() || playerMayPlace() }
        return placed
    }

    private fun playToTheEnd(moves: Int, screen: @Composable () -> Unit) = duelTest {
        setContent { screen() }
        assertEquals(moves / 2, playTurns(moves))
        assertTrue(gameOver())
    }

    @Test
    fun classicBotDuelPlayedToTheEnd() = playToTheEnd(28) { ClassicDuelScreenEntry(botLevel = 0, onBack = {}) }

    @Test
    fun allerRetourBotDuelPlayedToTheEnd() = playToTheEnd(84) { AllerRetourDuelScreenEntry(botLevel = 1, onBack = {}) }

    @Test
    fun zenviNexBotDuelPlayedToTheEnd() = playToTheEnd(140) { DuelScreenEntry(botLevel = 4, onBack = {}) }

    /** A bot duel left after 3 turns comes back from its save and goes on to its end; the finished game leaves no save. */
    @Test
    fun unfinishedBotDuelIsResumed() = duelTest {
        var shown by mutableStateOf(true)
        var resumeSessionId by mutableStateOf<String?>(null)
        setContent { if (shown) ClassicDuelScreenEntry(botLevel = 2, resumeSessionId = resumeSessionId, onBack = {}) }
        assertEquals(3, playTurns(3))
        shown = false
        waitForIdle()
        val saved = GameCacheUtils.getRecoverableGames(SavedGameType.CLASSIC).first { it.gameMode == SavedGameMode.BOT }
        assertEquals(7, saved.currentMove)

        resumeSessionId = saved.sessionId
        shown = true
        assertEquals(14 - 3, playTurns(28))
        assertTrue(gameOver())
        assertTrue(GameCacheUtils.getRecoverableGames(SavedGameType.CLASSIC).none { it.sessionId == saved.sessionId })
    }
}
