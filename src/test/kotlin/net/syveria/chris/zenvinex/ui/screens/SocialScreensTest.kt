/*
 * Exercises the friends and history screens through Compose UI tests against a server from
 * startStub, with players' dependencies from signedUp. Setup that a test does not examine, such as
 * friend requests, a subscription or a finished game, goes straight through each player's
 * apiClient inside runBlocking before any content is set. friendsOf sets the content once and
 * returns a switch that swaps whose FriendsScreen is shown, so one test acts as each player in
 * turn. The click and await helpers poll for up to ten seconds because the screens fill in from
 * the server asynchronously.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import kotlinx.coroutines.runBlocking
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.ApiResult
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.accept
import zenvinex.composeapp.generated.resources.friends_add
import zenvinex.composeapp.generated.resources.friends_challenge
import zenvinex.composeapp.generated.resources.friends_invitation_accepted
import zenvinex.composeapp.generated.resources.friends_invitation_from
import zenvinex.composeapp.generated.resources.friends_play
import zenvinex.composeapp.generated.resources.friends_request_sent
import zenvinex.composeapp.generated.resources.friends_search
import zenvinex.composeapp.generated.resources.friends_search_hint
import zenvinex.composeapp.generated.resources.game_classic
import zenvinex.composeapp.generated.resources.game_zenvinex
import zenvinex.composeapp.generated.resources.games_vs
import zenvinex.composeapp.generated.resources.lobby_challenge_sent
import zenvinex.composeapp.generated.resources.result_victory

/** Friends and history screens of two players on the stand-in server. */
@OptIn(ExperimentalTestApi::class)
class SocialScreensTest {
    /**
     * Started when the class is constructed; JUnit builds a new instance for each test method, so
     * each test gets its own server, which stop shuts down afterwards.
     */
    private val server = startStub()

    @After
    fun stop() = server.stop()

    /**
     * Resolves a resource with its format arguments by blocking, so assertions match the exact
     * text the screen renders.
     */
    private fun s(res: StringResource, vararg args: Any) = runBlocking { getString(res, *args) }

    /**
     * Takes the first match rather than a single node because one label, such as Accept or
     * Challenge, can appear on several rows.
     */
    private fun ComposeUiTest.click(text: String) {
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        onAllNodesWithText(text).onFirst().performClick()
    }

    private fun ComposeUiTest.await(text: String) =
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Holds the arguments of one onStartGame call; the callback's fifth argument is ignored.
     */
    private class Start(val gameId: String, val opponent: String, val gameType: String, val youStart: Boolean)

    /** Shows the friends screen of [first]; the function returned shows another player's. Starts are recorded. */
    private fun ComposeUiTest.friendsOf(first: AppDependencies, starts: MutableList<Start>): (AppDependencies) -> Unit {
        /**
         * Which player's dependencies are shown; writing it recomposes the content set below.
         */
        var shown by mutableStateOf(first)
        setContent {
            // key(shown) discards FriendsScreen's remembered state when the player changes, so the
            // screen loads the new player's data instead of keeping the previous lists.
            key(shown) { FriendsScreen(onBack = {}, onStartGame = { id, name, type, youStart, _ -> starts += Start(id, name, type, youStart) }, deps = shown) }
        }
        /**
         * The write runs in runOnIdle so the state changes only once the UI is idle.
         */
        return { runOnIdle { shown = it } }
    }

    @Test
    fun aRequestSentAndAcceptedShowsTheFriend() = runComposeUiTest {
        val (alice, bob) = runBlocking { signedUp("alice") to signedUp("bob") }
        val show = friendsOf(bob, mutableListOf())
        // Bob searches by the prefix "ali" and then adds the result.
        onNodeWithText(s(Res.string.friends_search_hint)).performTextInput("ali")
        onNodeWithText(s(Res.string.friends_search)).performClick()
        click(s(Res.string.friends_add))
        await(s(Res.string.friends_request_sent))

        show(alice)
        // Bob's pending request is now listed on Alice's screen.
        await("bob")
        click(s(Res.string.accept))
        // bob now stands among the friends, with the challenge button of a friend row
        await(s(Res.string.friends_challenge))
        onNodeWithText("bob").assertExists()
        // No Accept button remains, so no request is left pending.
        onNodeWithText(s(Res.string.accept)).assertDoesNotExist()
    }

    @Test
    fun anAcceptedChallengeOpensTheDuelForBoth() = runComposeUiTest {
        val (alice, bob) = runBlocking {
            val a = signedUp("alice"); val b = signedUp("bob")
            // Gives Bob a subscription with this product id before he challenges.
            server.setSubscription("bob@mail.example", "zenvinex_multi_monthly")
            b.apiClient.sendFriendRequest(a.authManager.getCurrentPlayer()!!.id)
            // single() fails unless exactly one request is pending, which is Bob's.
            a.apiClient.acceptFriendRequest((a.apiClient.getPendingFriendRequests() as ApiResult.Success).data.single().id)
            a to b
        }
        val starts = mutableListOf<Start>()
        val show = friendsOf(bob, starts)
        click(s(Res.string.friends_challenge))
        click(s(Res.string.game_classic))
        await(s(Res.string.lobby_challenge_sent, "alice"))

        show(alice)
        await(s(Res.string.friends_invitation_from, "bob", s(Res.string.game_classic)))
        click(s(Res.string.accept))
        // Alice's acceptance starts her game, recorded first in starts.
        waitUntil(timeoutMillis = 10_000) { starts.size == 1 }

        show(bob)
        await(s(Res.string.friends_invitation_accepted, "alice", s(Res.string.game_classic)))
        click(s(Res.string.friends_play))
        waitUntil(timeoutMillis = 10_000) { starts.size == 2 }
        // The first start is Alice's, from accepting; the second is Bob's, from playing the
        // accepted challenge.
        val (accepted, sent) = starts
        assertEquals(accepted.gameId, sent.gameId)
        // Each side sees the other as the opponent.
        assertEquals(listOf("bob", "alice"), starts.map { it.opponent })
        assertEquals(listOf("CLASSIC", "CLASSIC"), starts.map { it.gameType })
        // Exactly one of the two players starts.
        assertNotEquals(accepted.youStart, sent.youStart)
    }

    @Test
    fun aFinishedDuelIsListedInTheHistory() = runComposeUiTest {
        val alice = runBlocking {
            val a = signedUp("alice"); val b = signedUp("bob")
            val game = (a.apiClient.createFriendsGame() as ApiResult.Success).data
            // privateCode!! fails the test if the created game has no private code; Bob joins with
            // it and then forfeits, leaving Alice the winner.
            b.apiClient.joinPrivateGame(game.privateCode!!)
            b.apiClient.forfeitGame(game.id)
            a
        }
        setContent { HistoryScreen(onBack = {}, deps = alice) }
        // The history row label joins the mode name and the opponent with a middle dot.
        await("${s(Res.string.game_zenvinex)} · ${s(Res.string.games_vs, "bob")}")
        onNodeWithText(s(Res.string.result_victory)).assertExists()
    }
}
