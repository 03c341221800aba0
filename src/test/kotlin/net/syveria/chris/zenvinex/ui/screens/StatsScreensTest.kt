/*
 * Checks the scores, solo scores, ELO, stats, subscription and admin screens with Compose UI tests
 * against a StubServer that is started before each test and stopped after it. The base URL points
 * at that server, and signUp builds each player's AppDependencies over settings held in an
 * in-memory Properties, so no token or cache carries over between tests. Each test first seeds
 * data through submit, the local repository or extra sign-ups, then sets the content and waits for
 * text that shows the screen read it. Tests that switch dependencies wrap the screen in key so it
 * reloads for the new account.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.russhwolf.settings.PropertiesSettings
import kotlinx.coroutines.runBlocking
import net.syveria.chris.zenvinex.auth.AuthManager
import net.syveria.chris.zenvinex.auth.AuthResult
import net.syveria.chris.zenvinex.billing.BillingManager
import net.syveria.chris.zenvinex.billing.SubscriptionRepository
import net.syveria.chris.zenvinex.database.LocalDatabaseRepository
import net.syveria.chris.zenvinex.database.models.GameMode
import net.syveria.chris.zenvinex.database.models.LocalScore
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.ApiCacheManager
import net.syveria.chris.zenvinex.network.ApiClient
import net.syveria.chris.zenvinex.network.ApiConfig
import net.syveria.chris.zenvinex.network.TokenManager
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.ColumnData
import net.syveria.chris.zenvinex.network.models.GameScoreData
import net.syveria.chris.zenvinex.network.models.SubmitScoreRequest
import net.syveria.chris.zenvinex.network.websocket.MatchmakingClient
import net.syveria.chris.zenvinex.ui.viewmodel.SubscriptionViewModel
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import stubs.StubServer
import java.util.Properties
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.active_game_score
import zenvinex.composeapp.generated.resources.admin_section_live
import zenvinex.composeapp.generated.resources.error_billing_unavailable
import zenvinex.composeapp.generated.resources.ok
import zenvinex.composeapp.generated.resources.scores_scope_personal
import zenvinex.composeapp.generated.resources.solo_scores_average
import zenvinex.composeapp.generated.resources.solo_scores_count
import zenvinex.composeapp.generated.resources.stats_tab_global
import zenvinex.composeapp.generated.resources.subscription_plan_monthly

/** Scores, solo scores, ELO, stats, subscription and admin screens against the stand-in server. */
@OptIn(ExperimentalTestApi::class)
class StatsScreensTest {
    /**
     * Assigned in start before every test; lateinit because the server is created per test rather
     * than at construction.
     */
    private lateinit var server: StubServer

    private fun s(res: StringResource, vararg args: Any) = runBlocking { getString(res, *args) }

    /**
     * Polls for up to ten seconds because these screens show server data only after their requests
     * finish.
     */
    private fun ComposeUiTest.waitForText(text: String) =
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** A signed-in player's dependencies, all kept in memory. */
    private fun signUp(name: String, email: String = "$name@mail.example"): AppDependencies = runBlocking {
        // Tokens live only in this Properties object, so each player is independent of the others
        // and of earlier tests.
        val tokens = TokenManager(PropertiesSettings(Properties()))
        val api = ApiClient(tokens)
        val auth = AuthManager(api, tokens)
        // check throws if registration fails, stopping the test at setup rather than on a later
        // missing-text timeout.
        check(auth.register(email, name, "secret1") is AuthResult.Success)
        // The cache manager gets its own separate in-memory settings.
        AppDependencies(tokens, api, auth, ApiCacheManager(PropertiesSettings(Properties())), MatchmakingClient(tokens))
    }

    private fun AppDependencies.submit(mode: String, total: Int) = runBlocking {
        // A Zenvinex score is split over five column types; every other mode uses one.
        val types = if (mode == "ZENVINEX") listOf("LIB", "DES", "MON", "SEC", "ANN") else listOf("LIB")
        // Each column is 18 zeros followed by its share of the total, so 905 in Zenvinex gives 181
        // per column and 310 in Classic gives a single entry of 310.
        val data = GameScoreData(mode, gameScore = total, columns = types.map { ColumnData(it, List(18) { 0 } + total / types.size) })
        // check requires the server to accept the score, so later assertions can rely on it being
        // stored.
        check(apiClient.submitScore(SubmitScoreRequest(mode, total, data, moveHistory = "", playedAt = "2025-03-04T10:00:00")) is ApiResult.Success)
    }

    @Before
    fun start() {
        server = StubServer().start()
        // The base URL is process-wide, so it is set again for each new server.
        ApiConfig.setBaseUrlForTesting(server.baseUrl)
    }

    @After
    fun stop() = server.stop()

    /** A submitted score is listed globally and personally; its row opens the score's grid. */
    @Test
    fun submittedScoreShowsInItsLeaderboard() = runComposeUiTest {
        // apply submits the score and still yields the player's dependencies.
        val alice = signUp("alice").apply { submit("ZENVINEX", 905) }
        setContent { ScoresScreen(onBack = {}, deps = alice) }
        waitForText("905")
        // The personal scope must list the same score as the global one.
        onNodeWithText(s(Res.string.scores_scope_personal)).performClick()
        waitForText("905")
        // Clicking the score's row opens its grid, whose heading carries the total.
        onNodeWithText("905").performClick()
        waitForText(s(Res.string.active_game_score, 905))
    }

    /** A score stored on the device shows with the count and average of its mode, and opens its grid. */
    @Test
    fun localScoreShowsInSoloScores() = runComposeUiTest {
        // An empty repository of its own, so the count is exactly 1.
        val repository = LocalDatabaseRepository(PropertiesSettings(Properties()))
        // Only the total matters here; every cell score is 0.
        repository.insertScore(GameMode.ZENVINEX, LocalScore(total = 812, cellScores = List(114) { 0 }, date = "2025-03-04"))
        setContent { SoloScoresScreen(onBack = {}, repository = repository) }
        // Asserted without polling, since the data comes from the local repository, not the
        // server.
        onNodeWithText(s(Res.string.solo_scores_count, 1)).assertExists()
        onNodeWithText(s(Res.string.solo_scores_average, 812)).assertExists()
        onNodeWithText("812").performClick()
        onNodeWithText(s(Res.string.active_game_score, 812)).assertExists()
    }

    /** The player's ELO and the ranking come from the server. */
    @Test
    fun eloScreenShowsRatingAndRanking() = runComposeUiTest {
        // Bob signs up only so that the ranking Carol sees holds a second player.
        signUp("bob")
        val carol = signUp("carol")
        setContent { EloScreen(onBack = {}, deps = carol) }
        waitForText("bob")
        waitForText("carol")
        onNodeWithText(s(Res.string.stats_tab_global)).assertExists()
    }

    /** The figures the server counts (best, worst and average score) show on the stats screen. */
    @Test
    fun statsScreenShowsServerCounts() = runComposeUiTest {
        // Two Classic scores whose best is 310, worst 170 and average (310 + 170) / 2 = 240.
        val dave = signUp("dave").apply { submit("CLASSIC", 310); submit("CLASSIC", 170) }
        setContent { StatsScreen(onBack = {}, deps = dave) }
        waitForText("310")
        onNodeWithText("170").assertExists()
        onNodeWithText("240").assertExists()
    }

    /** Buying on the desktop shows the billing refusal and grants nothing, locally or on the server. */
    @Test
    fun buyingShowsTheBillingErrorAndGrantsNothing() = runComposeUiTest {
        val erin = signUp("erin")
        // Built directly so the test can read the view model's state after the purchase attempt.
        val viewModel = SubscriptionViewModel(erin.apiClient, BillingManager(), SubscriptionRepository(PropertiesSettings(Properties())))
        setContent {
            val state by viewModel.state.collectAsState()
            SubscriptionScreen(
                state = state,
                onProductClick = { viewModel.purchaseProduct(it) },
                onRestoreClick = { viewModel.restorePurchases() },
                onBackClick = {},
                onDismissError = { viewModel.clearError() },
                onDismissSuccess = { viewModel.clearPurchaseResult() }
            )
        }
        onNodeWithText(s(Res.string.subscription_plan_monthly)).performClick()
        waitForText(s(Res.string.error_billing_unavailable))
        onNodeWithText(s(Res.string.ok)).performClick()
        // Pressing OK clears the purchase result; the error must then leave the screen.
        waitUntil(timeoutMillis = 5_000) { viewModel.state.value.purchaseResult == null }
        onNodeWithText(s(Res.string.error_billing_unavailable)).assertDoesNotExist()
        // assertNotEquals(true, …) passes whether the subscription is null or inactive.
        assertNotEquals(true, viewModel.state.value.subscription?.isActive)
        // The server must not report an active subscription either.
        assertFalse((runBlocking { erin.apiClient.getSubscription() } as ApiResult.Success).data.isActive)
    }

    /** An admin account sees the statistics; any other account gets the server's refusal ("réservé aux administrateurs"). */
    @Test
    fun adminStatsOnlyForAnAdminAccount() = runComposeUiTest {
        // Signed up as admin with an explicit email; this account is expected to see the live
        // section.
        val admin = signUp("admin", "admin@mail.example")
        val frank = signUp("frank")
        var deps by mutableStateOf(admin)
        // key(deps) rebuilds AdminScreen when the account changes, so it fetches again as Frank.
        setContent { key(deps) { AdminScreen(onBack = {}, deps = deps) } }
        waitForText(s(Res.string.admin_section_live))
        deps = frank
        // Matches a fragment of the server's refusal message, which is not a string resource.
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("administrateurs", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText(s(Res.string.admin_section_live)).assertDoesNotExist()
    }
}
