/*
 * Renders the shared game widgets in Compose UI tests and checks them through what is on screen. A
 * classic score grid filled through ClassicGameEngine is searched for its scores, totals and
 * section labels. A DiceZone is held in a mutableStateOf that its callbacks replace, so each click
 * recomposes the view. The game-over dialog's share button is judged by the PNG file it writes.
 * Labels come from the generated resources through getString; only the "Lancer n" roll
 * descriptions are written literally.
 */
package net.syveria.chris.zenvinex.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import kotlinx.coroutines.runBlocking
import net.syveria.chris.zenvinex.ui.game.ClassicGameEngine
import org.jetbrains.compose.resources.getString
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import javax.imageio.ImageIO
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.bas
import zenvinex.composeapp.generated.resources.dice_to_reroll_description
import zenvinex.composeapp.generated.resources.dice_value_description
import zenvinex.composeapp.generated.resources.game_over_share_title
import zenvinex.composeapp.generated.resources.haut

@OptIn(ExperimentalTestApi::class)
class ComponentsTest {

    /** Upper boxes 3+6+9+12+15+18 = 63 > 60 give the 30 bonus, carried as 93; a brelan of 17 is the lower total. */
    @Test
    fun classicGridShowsScoresTotalsAndBonus() = runComposeUiTest {
        var grid = ClassicGameEngine.createEmptyGrid()
        // The six upper scores go to left indices 2 through 7 (i + 2), the same offset the classic
        // grid gets in GameEnginesTest.
        listOf(3, 6, 9, 12, 15, 18).forEachIndexed { i, score -> grid = ClassicGameEngine.placeLeftScore(i + 2, score, grid) }
        grid = ClassicGameEngine.placeRightScore(0, 17, grid)
        assertEquals(63 + 30 + 17, grid.totalScore)
        setContent { ClassicScoreGrid(state = grid) }

        // onNodeWithText fails unless exactly one node matches, so each of these values must
        // appear once: the last upper score, the upper sum, the bonus, and the sum plus bonus, 63
        // + 30 = 93.
        onNodeWithText("18").assertExists()
        onNodeWithText("63").assertExists()
        onNodeWithText("30").assertExists()
        onNodeWithText("93").assertExists()
        onAllNodesWithText("17").assertCountEquals(2) // the brelan and the lower total
        val (upper, lower) = runBlocking { getString(Res.string.haut) to getString(Res.string.bas) }
        onAllNodesWithText(upper).assertCountEquals(1)
        onAllNodesWithText(lower).assertCountEquals(1)
    }

    @Test
    fun dieTogglesItsKeptStateOnClick() = runComposeUiTest {
        // The state holder lets the callback below swap in a new DiceZoneState that the
        // composition picks up; the dice show 1 to 5 after one roll.
        var zone by mutableStateOf(DiceZoneState(dice = listOf(1, 2, 3, 4, 5).map { DiceState(it) }, rollCount = 1))
        setContent { DiceZone(state = zone, onDiceClick = { zone = zone.toggleDiceToReroll(it) }) }
        val (five, toReroll) = runBlocking { getString(Res.string.dice_value_description, 5) to getString(Res.string.dice_to_reroll_description) }

        // Clicking the die showing 5 (index 4) marks it to reroll and switches its description to
        // the reroll text. The next click therefore finds it by that text, and the last check
        // finds its value text again.
        onNodeWithContentDescription(five).performClick()
        assertEquals(listOf(false, false, false, false, true), zone.diceToReroll.toList())
        onNodeWithContentDescription(toReroll).performClick()
        assertEquals(List(5) { true }, zone.keptDice.toList())
        onNodeWithContentDescription(five).assertExists()
    }

    @Test
    fun rollButtonCountsDownTheRolls() = runComposeUiTest {
        var zone by mutableStateOf(DiceZoneState())
        setContent { DiceZone(state = zone, onRoll = { zone = zone.roll() }) }

        // Each roll button is found by the literal description "Lancer n", with n the next roll,
        // and must be enabled before it is clicked.
        for (roll in 1..3) onNodeWithContentDescription("Lancer $roll").assertIsEnabled().performClick()
        assertEquals(3, zone.rollCount)
        assertEquals(true, zone.dice.all { it.value in 1..6 })
        onNodeWithContentDescription("Lancer 4").assertIsNotEnabled()
        // No roll left: the dice can no longer be set aside.
        onAllNodesWithContentDescription(runBlocking { getString(Res.string.dice_value_description, zone.dice[0].value) })[0]
            .assertIsNotEnabled()
    }

    /** The game-over card's share button writes the card as a PNG file (then opened where a desktop is). */
    @Test
    fun shareWritesTheScoreImage() = runComposeUiTest {
        // Any file left by an earlier run is deleted first, so the length check below can only
        // pass on a fresh write.
        val file = File(System.getProperty("java.io.tmpdir"), "zenvinex/zenvinex_score.png").apply { delete() }
        setContent {
            MultiGameOverDialog(
                result = GameResult.VICTORY, playerPoints = 9f, opponentPoints = 6f, playerName = "Ana", opponentName = "Bot",
                playerTotalScore = 420, opponentTotalScore = 380, botLevel = 2, gameType = "ZENVINEX", showAnalysis = false, onDismiss = {},
            )
        }
        onNodeWithText(runBlocking { getString(Res.string.game_over_share_title) }).performClick()
        // The file can be written after the click returns, so it is polled until non-empty; after
        // 5 seconds waitUntil fails the test.
        waitUntil(timeoutMillis = 5_000) { file.length() > 0 }
        // ImageIO.read returns null for data it cannot decode, so a file that is not a readable
        // image fails here as well.
        assertEquals(true, ImageIO.read(file).width > 0)
    }
}
