/*
 * Pages through the rules, interface, Elo rules and about screens, and checks the probabilities
 * screen, always by resolved resource strings. pageThrough is the shared driver: it renders a
 * screen with a back callback and steps forward by clicking each next page's name, checking that
 * page's text. It then steps back to the first page and finally checks that the back arrow calls
 * the callback. Each test passes the page names and one text per page in the same order.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString
import org.junit.Assert.assertTrue
import org.junit.Test
import zenvinex.composeapp.generated.resources.*

@OptIn(ExperimentalTestApi::class)
class InfoScreensTest {

    private fun s(res: StringResource) = runBlocking { getString(res) }

    /**
     * Opens [screen], pages forward with the arrow to the last page, checking [texts] (one per page, found
     * as part of a text), then back to the first page; the back arrow calls onBack.
     */
    private fun pageThrough(pageNames: List<StringResource>, texts: List<String>, screen: @Composable (() -> Unit) -> Unit) =
        runComposeUiTest {
            // Set by the callback handed to the screen, so the last check shows that the back
            // arrow really called it.
            var backed = false
            setContent { screen { backed = true } }
            val names = pageNames.map { s(it) }
            onNodeWithText(texts[0], substring = true).assertExists()
            for (i in 1 until names.size) {
                // The forward arrow's content description is the next page's name, so clicking
                // names[i] moves to page i; texts needs at least one entry per name.
                onNodeWithContentDescription(names[i]).performClick()
                onNodeWithText(texts[i], substring = true).assertExists()
            }
            // Walking back from the last page, the arrow to page i carries names[i]; with a single
            // page this loop does nothing.
            for (i in names.size - 2 downTo 0) onNodeWithContentDescription(names[i]).performClick()
            onNodeWithText(texts[0], substring = true).assertExists()
            onNodeWithContentDescription(s(Res.string.back)).performClick()
            assertTrue(backed)
        }

    // The score page is checked by the fifth announcement line, so placing a score and announcing
    // share that page.
    @Test
    fun rulesPagesIncludingPlaceScoreAndAnnounce() = pageThrough(
        listOf(Res.string.quickstart_page_play, Res.string.quickstart_page_score, Res.string.quickstart_page_columns,
            Res.string.quickstart_page_combos, Res.string.quickstart_page_modes, Res.string.quickstart_page_go),
        listOf(s(Res.string.rules_intro), s(Res.string.rules_announce_line5), s(Res.string.rules_col_sec_title),
            s(Res.string.rules_yams_title), s(Res.string.rules_mode_classic_title), s(Res.string.quickstart_cta_title)),
    ) { RulesScreen(onBack = it) }

    // Each interface page is identified by one line of the multiplayer rules text.
    @Test
    fun interfacePages() = pageThrough(
        listOf(Res.string.interface_page_duel_points, Res.string.interface_page_navigation, Res.string.interface_page_bots,
            Res.string.interface_page_dice_colors, Res.string.interface_page_online_duel, Res.string.interface_page_friends),
        listOf(s(Res.string.rules_multi_duel_line1), s(Res.string.rules_multi_nav_line1), s(Res.string.rules_multi_bot_line7),
            s(Res.string.rules_multi_interface_line12), s(Res.string.rules_multi_duel_online_line4), s(Res.string.rules_multi_friends_line4)),
    ) { InterfaceScreen(onBack = it) }

    /** The principle's title stands on its own line above its text. */
    @Test
    fun eloRulesPages() = pageThrough(
        listOf(Res.string.elo_rules_page_ranking, Res.string.elo_rules_page_tips),
        listOf(s(Res.string.elo_rules_principle_title) + "\n" + s(Res.string.elo_rules_principle_text), s(Res.string.elo_rules_tips_duel_text)),
    ) { EloRulesScreen(onBack = it) }

    // The last About page is found by the version text.
    @Test
    fun aboutPages() = pageThrough(
        listOf(Res.string.about_page_history, Res.string.about_page_philosophy, Res.string.about_page_future, Res.string.about_page_signature),
        listOf(s(Res.string.about_section_history), s(Res.string.about_section_philosophy), s(Res.string.about_section_future), s(Res.string.about_version)),
    ) { AboutScreen(onBack = it) }

    // The probabilities screen has no pages to step through: only its title, the columns section
    // and the back callback are checked.
    @Test
    fun probabilitiesTables() = runComposeUiTest {
        var backed = false
        setContent { ProbabilitiesScreen(onBack = { backed = true }) }
        onNodeWithText(s(Res.string.prob_title)).assertExists()
        onNodeWithText(s(Res.string.prob_section_columns)).assertExists()
        onNodeWithContentDescription(s(Res.string.back)).performClick()
        assertTrue(backed)
    }
}
