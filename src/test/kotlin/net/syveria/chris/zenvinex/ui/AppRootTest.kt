/*
 * Composes App headlessly against a StubServer, with real AppDependencies and the default
 * persistent Settings, and drives it by the texts of its string resources. start begins each test
 * signed out, with the multiplayer config and the quickstart marked as shown. stop signs out,
 * clears the subscription cache and restores the multiplayer config, because these settings
 * outlive a test. The tests cover the home screen, the solo edition, the freemium gates, the
 * launch licence checks, sign-up and sign-in, profile settings and resuming a saved game.
 */
package net.syveria.chris.zenvinex.ui

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import com.russhwolf.settings.Settings
import kotlinx.coroutines.runBlocking
import net.syveria.chris.zenvinex.auth.AuthResult
import net.syveria.chris.zenvinex.auth.GoogleAuthProviderDesktop
import net.syveria.chris.zenvinex.billing.SubscriptionRepository
import net.syveria.chris.zenvinex.config.AppConfigHolder
import net.syveria.chris.zenvinex.config.MultiAppConfig
import net.syveria.chris.zenvinex.config.SoloAppConfig
import net.syveria.chris.zenvinex.database.GameCacheManager
import net.syveria.chris.zenvinex.database.models.SavedGameMode
import net.syveria.chris.zenvinex.database.models.SavedGameState
import net.syveria.chris.zenvinex.database.models.SavedGameType
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.ApiConfig
import net.syveria.chris.zenvinex.network.SubscriptionCacheKeys
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.Player
import net.syveria.chris.zenvinex.network.models.SubscriptionDetails
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString
import org.junit.After
import org.junit.Before
import org.junit.Test
import stubs.GameRec
import java.util.Locale
import stubs.StubServer
import zenvinex.composeapp.generated.resources.*

/** The program's root (App) composed headless against the stand-in server (stubs/). */
@OptIn(ExperimentalTestApi::class)
class AppRootTest {
    private lateinit var server: StubServer
    // Read on each use, so tests reach the instance that start initialized.
    private val deps get() = AppDependencies.get()

    // Resolves a resource to the text the UI shows in the current locale, so lookups match what is
    // on screen.
    private fun s(res: StringResource, vararg args: Any) = runBlocking { getString(res, *args) }

    // Polls for up to ten seconds until some node shows the text.
    private fun ComposeUiTest.waitForText(text: String) =
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Clicks the last node showing [text], scrolled into view when it sits in a scrolling screen. */
    private fun ComposeUiTest.click(text: String) {
        // The last match is taken when a text appears more than once. performScrollTo throws
        // outside a scrolling container, so its failure is ignored.
        val node = onAllNodesWithText(text).onLast()
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    // Registers through the app's own AuthManager, which leaves that account signed in.
    private fun signUp(name: String): Player = runBlocking {
        (deps.authManager.register("$name@mail.example", name, "secret1") as AuthResult.Success).player
    }

    @Before
    fun start() {
        server = StubServer().start()
        System.setProperty("zenvinex.apiUrl", server.baseUrl)
        ApiConfig.setEnvironment(false)
        AppConfigHolder.initialize(MultiAppConfig)
        // initialize returns the dependencies, and the logout that follows makes the app start
        // signed out.
        AppDependencies.initialize(GoogleAuthProviderDesktop()).authManager.logout()
        // quickstart_shown is written to the default Settings, so the tests start from the home
        // screen.
        Settings().putBoolean("quickstart_shown", true)
    }

    @After
    fun stop() {
        deps.authManager.logout()
        // The subscription cache also lives in the default Settings, so without this a test's
        // cached state would reach the next test.
        SubscriptionRepository(Settings()).clearCache()
        server.stop()
        System.clearProperty("zenvinex.apiUrl")
        // soloEditionShowsNoOnlineEntry switches to SoloAppConfig, and this puts the multiplayer
        // config back.
        AppConfigHolder.initialize(MultiAppConfig)
    }

    @Test
    fun rootOpensOnHome() = runComposeUiTest {
        setContent { App() }
        waitForText(s(Res.string.home_section_solo))
        onNodeWithText(s(Res.string.home_sign_in)).assertExists()
        onNodeWithText(s(Res.string.home_vs_bot)).assertExists()
        // Signed out: no online duel
        onNodeWithText(s(Res.string.home_play_duel)).assertDoesNotExist()
    }

    @Test
    fun soloEditionShowsNoOnlineEntry() = runComposeUiTest {
        // The account is signed in first, so the missing online entries come from the solo config
        // and not from being signed out.
        signUp("solo")
        AppConfigHolder.initialize(SoloAppConfig)
        setContent { App() }
        waitForText(s(Res.string.home_section_solo))
        listOf(Res.string.home_sign_in, Res.string.home_play_duel, Res.string.home_vs_bot, Res.string.home_vs_friend,
            Res.string.home_games, Res.string.home_friends, Res.string.home_profile, Res.string.home_elo,
            Res.string.home_history, Res.string.home_subscription, Res.string.home_interface)
            .forEach { onNodeWithText(s(it)).assertDoesNotExist() }
        onNodeWithContentDescription(s(Res.string.home_refresh)).assertDoesNotExist()
        onNodeWithText(s(Res.string.home_welcome, "solo")).assertDoesNotExist()
        onNodeWithText(s(Res.string.game_classic)).assertExists()
    }

    @Test
    fun freemiumGateBlocksDuelWhenNoDuelsRemain() = runComposeUiTest {
        val me = signUp("busy")
        // Registering other makes it the current account, so busy logs back in.
        val other = signUp("other").also { runBlocking { deps.authManager.login("busy@mail.example", "secret1") } }
        // Three finished DUEL games between busy and other use up the allowance, so home shows 0
        // of 3 duels left.
        repeat(3) { i ->
            server.store.games["d$i"] = GameRec("d$i", "DUEL", "ZENVINEX", me.id, other.id, null).apply { status = "FINISHED" }
        }
        setContent { App() }
        waitForText(s(Res.string.home_duels_left, 0, 3))
        click(s(Res.string.home_play_duel))
        waitForText(s(Res.string.freemium_limit_reached_title))
        // The limit dialog opens instead of the game mode choice.
        onNodeWithText(s(Res.string.dialog_select_at_least_one_game_mode)).assertDoesNotExist()
        click(s(Res.string.freemium_upgrade))
        // Upgrade must close the limit dialog.
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(s(Res.string.freemium_limit_reached_title)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun anUnpaidAccountMeetsTheBotLevelAndFriendsGates() = runComposeUiTest {
        signUp("free") // its bot level (MEDIUM) stands above Beginner
        setContent { App() }
        // 3 of 3 duels left means the account has played none.
        waitForText(s(Res.string.home_duels_left, 3, 3))
        click(s(Res.string.home_vs_bot))
        click(s(Res.string.game_zenvinex))
        click(s(Res.string.lets_play))
        waitForText(s(Res.string.freemium_bot_locked_message))
        // After dismissing, the friend duel meets its own gate, and the player is still on the
        // home screen.
        click(s(Res.string.freemium_dismiss))
        click(s(Res.string.home_vs_friend))
        waitForText(s(Res.string.freemium_friends_locked_message))
        onNodeWithText(s(Res.string.home_welcome, "free")).assertExists()
    }

    @Test
    fun licenceChecksAtLaunchDropAStaleSubscriptionState() = runComposeUiTest {
        val settings = Settings()
        // A premium state stamped an hour old, well past the five-minute TTL, must be removed by
        // App's launch checks with no other action.
        SubscriptionRepository(settings).saveDetails(SubscriptionDetails(isActive = true, statusType = "PREMIUM", maxBotLevel = 4))
        settings.putLong(SubscriptionCacheKeys.DETAILS_TIMESTAMP, System.currentTimeMillis() - 60 * 60_000L)
        setContent { App() }
        waitUntil(timeoutMillis = 10_000) { !settings.hasKey(SubscriptionCacheKeys.DETAILS) }
    }

    @Test
    fun registerThenSignInShowsThePlayerOnHome() = runComposeUiTest {
        setContent { App() }
        waitForText(s(Res.string.home_sign_in))
        click(s(Res.string.home_sign_in))
        click(s(Res.string.auth_to_register))
        onNodeWithText(s(Res.string.auth_email)).performTextInput("carol@mail.example")
        onNodeWithText(s(Res.string.auth_username)).performTextInput("carol")
        onNodeWithText(s(Res.string.auth_password)).performTextInput("secret1")
        onNodeWithText(s(Res.string.auth_confirm_password)).performTextInput("secret1")
        click(s(Res.string.auth_register))
        waitForText(s(Res.string.home_welcome, "carol"))

        click(s(Res.string.home_profile))
        waitForText(s(Res.string.profile_bot_level)) // settings loaded: the page no longer moves
        click(s(Res.string.profile_sign_out))
        waitForText(s(Res.string.home_sign_in))
        click(s(Res.string.home_sign_in))
        onNodeWithText(s(Res.string.auth_email)).performTextInput("carol@mail.example")
        onNodeWithText(s(Res.string.auth_password)).performTextInput("secret1")
        click(s(Res.string.auth_login))
        waitForText(s(Res.string.home_welcome, "carol"))
    }

    @Test
    fun settingsChangeIsSentAndReadBack() = runComposeUiTest {
        // Picking the third bot level must reach the server as DIFFICILE, and reopening the
        // profile must show that option selected again.
        signUp("dave")
        setContent { App() }
        waitForText(s(Res.string.home_welcome, "dave"))
        click(s(Res.string.home_profile))
        waitForText(s(Res.string.profile_bot_3))
        click(s(Res.string.profile_bot_3))
        waitUntil(timeoutMillis = 10_000) {
            (runBlocking { deps.apiClient.getSettings() } as? ApiResult.Success)?.data?.botDifficulty == "DIFFICILE"
        }
        onNodeWithContentDescription(s(Res.string.back)).performClick()
        click(s(Res.string.home_profile))
        waitForText(s(Res.string.profile_bot_3))
        // Selection can lag behind loading, so the check is retried until it passes or ten seconds
        // run out.
        waitUntil(timeoutMillis = 10_000) { runCatching { onNodeWithText(s(Res.string.profile_bot_3)).assertIsSelected() }.isSuccess }
    }

    @Test
    fun languageChosenInProfileReachesTheServer() = runComposeUiTest {
        signUp("lena")
        // The finally block restores the default Locale and removes the stored app_language, so
        // later tests read the same texts.
        val locale = Locale.getDefault()
        try {
            setContent { App() }
            waitForText(s(Res.string.home_welcome, "lena"))
            click(s(Res.string.home_profile))
            waitForText(s(Res.string.profile_bot_level))
            click(s(Res.string.profile_lang_en))
            waitUntil(timeoutMillis = 10_000) {
                (runBlocking { deps.apiClient.getSettings() } as? ApiResult.Success)?.data?.language == "en"
            }
        } finally {
            Settings().remove("app_language")
            Locale.setDefault(locale)
        }
    }

    @Test
    fun savedSoloGameIsListedAndResumes() = runComposeUiTest {
        val cache = GameCacheManager.getInstance()
        // Every saved game is deleted first, so the resume button belongs to this game.
        cache.getAllSavedGames().forEach { cache.deleteGame(it.sessionId) } // only this game is listed
        val saved = SavedGameState.createNew("solo-classic-test", SavedGameType.CLASSIC, SavedGameMode.SOLO)
        cache.saveGame(saved)
        try {
            setContent { App() }
            waitForText(s(Res.string.home_games))
            click(s(Res.string.home_games))
            waitUntil(timeoutMillis = 10_000) {
                onAllNodesWithText(s(Res.string.games_mode_solo), substring = true).fetchSemanticsNodes().isNotEmpty()
            }
            click(s(Res.string.resume))
            // The Classic grid opens with the chosen game, restored at once or offered by its recovery dialog.
            waitForText(s(Res.string.tour_format, 1, 14))
            // The recovery dialog is clicked through only when it shows.
            if (onAllNodesWithText(s(Res.string.recovery_recover_button)).fetchSemanticsNodes().isNotEmpty()) {
                click(s(Res.string.recovery_recover_button))
            }
            // The test ends once no recovery dialog remains.
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(s(Res.string.recovery_title)).fetchSemanticsNodes().isEmpty() }
        } finally {
            // The saved game is removed even when a check fails.
            cache.deleteGame(saved.sessionId)
        }
    }
}
