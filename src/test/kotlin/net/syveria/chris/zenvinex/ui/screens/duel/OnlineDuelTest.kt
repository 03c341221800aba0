/*
 * Plays a Classic friend game between two freshly registered accounts through a StubServer,
 * checking that one side's move reaches the other and that a forfeit, sent live or after a dropped
 * socket, ends the game as the opponent's victory. Each Side pairs a GameSyncClient with a
 * GenericDuelContainerEventCollector, which writes server events into Compose state holders that
 * the tests poll with until. start sets the zenvinex.apiUrl property to the server's address
 * before any account is made, and stop cancels every coroutine the sides launched before shutting
 * the server down.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.russhwolf.settings.PropertiesSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.syveria.chris.zenvinex.auth.AuthManager
import net.syveria.chris.zenvinex.auth.AuthResult
import net.syveria.chris.zenvinex.game.TurnLogRecorder
import net.syveria.chris.zenvinex.network.ApiClient
import net.syveria.chris.zenvinex.network.ApiConfig
import net.syveria.chris.zenvinex.network.TokenManager
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.Game
import net.syveria.chris.zenvinex.network.websocket.GameSyncClient
import net.syveria.chris.zenvinex.ui.game.ClassicGameEngine
import net.syveria.chris.zenvinex.ui.screens.ClassicDuelState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.StubServer
import java.util.Properties

/**
 * An online Classic duel between two players through the stand-in server: each side has its
 * GameSyncClient and the container's event collector driving a ClassicDuelEngine state.
 */
class OnlineDuelTest {
    private lateinit var server: StubServer
    /**
     * SupervisorJob keeps one failing collector or connection from cancelling the other side's
     * coroutines; every Side of a test launches on this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @Before
    fun start() {
        server = StubServer().start()
        System.setProperty("zenvinex.apiUrl", server.baseUrl)
        ApiConfig.setEnvironment(false)
    }

    @After
    fun stop() {
        // The scope is cancelled first, so collection and connections end before the server they
        // talk to goes away.
        scope.cancel()
        server.stop()
        System.clearProperty("zenvinex.apiUrl")
    }

    private class Account(val tokens: TokenManager, val api: ApiClient, val id: String)

    private suspend fun signUp(name: String): Account {
        val tokens = TokenManager(PropertiesSettings(Properties()))
        val api = ApiClient(tokens)
        /**
         * The cast throws ClassCastException when registration does not succeed, so a failed
         * sign-up fails the test at once.
         */
        val player = (AuthManager(api, tokens).register("$name@mail.example", name, "secret1") as AuthResult.Success).player
        return Account(tokens, api, player.id)
    }

    /** One player's side, wired as GenericDuelContainer wires an online game. */
    private inner class Side(account: Account, val gameId: String, youStart: Boolean) {
        /**
         * Each Side holds one player's view of the game: its own engine, a GameSyncClient for this
         * game and account, and the state holders the collector writes into.
         */
        val engine = ClassicDuelEngine()
        val client = GameSyncClient(account.tokens, gameId, account.id)
        val state: MutableState<ClassicDuelState> =
            mutableStateOf(engine.createInitialState(gameId, false, -1, account.id, null, "other", youStart))
        val synced = mutableStateOf(false)
        val result = mutableStateOf<String?>(null)
        val waitingForOpponent = mutableStateOf(false)

        init {
            // Only synced, state, result and waitingForOpponent are kept as fields, because the
            // tests read them; the other state holders passed here are fresh and never read.
            val collector = GenericDuelContainerEventCollector(
                engine, TurnLogRecorder(), account.id, mutableStateOf(false), "[test]", mutableStateOf(null),
                synced, state, mutableStateOf(null), mutableStateOf(null), mutableStateOf(null), result,
                mutableStateOf(false), mutableStateOf(false), mutableStateOf(0), waitingForOpponent
            )
            // Collection and connection run as separate coroutines on the shared scope, so both
            // end when stop cancels it.
            scope.launch { client.events.collect(collector) }
            scope.launch { client.connect(scope) }
        }
    }

    /**
     * Polls every 20 ms; past 10 s withTimeout throws TimeoutCancellationException, which fails
     * the test with that exception rather than with the message in what, and the closing
     * assertTrue only re-checks a condition the loop already saw true.
     */
    private suspend fun until(what: String, condition: () -> Boolean) =
        withTimeout(10_000) { while (!condition()) delay(20) }.also { assertTrue(what, condition()) }

    /** Alice and Bob in a friend game, both sides synced, Alice to play. */
    private suspend fun startDuel(bob: Account): Pair<Side, Side> {
        val alice = signUp("alice")
        // A FRIENDS game gets a private code; when Bob joins with it, the server puts the game in
        // progress with the turn on its creator, which is why Alice plays first.
        val created = (alice.api.createGame("FRIENDS", "CLASSIC") as ApiResult.Success<Game>).data
        val game = (bob.api.joinPrivateGame(created.privateCode!!) as ApiResult.Success<Game>).data
        val a = Side(alice, game.id, youStart = false)
        val b = Side(bob, game.id, youStart = true)
        // Waiting for both synced flags makes sure each side holds the server's state before any
        // roll or move is sent.
        until("both synced, alice to play") { a.synced.value && b.synced.value && a.state.value.isPlayerTurn }
        return a to b
    }

    @Test
    fun moveReachesTheOpponentAndForfeitEndsTheGame() = runBlocking {
        val (a, b) = startDuel(signUp("bob"))
        assertFalse(b.state.value.isPlayerTurn)
        until("both see the turn timer") { a.state.value.turnTimeRemaining != null && b.state.value.turnTimeRemaining != null }
        assertEquals(1, a.state.value.moveCount)

        // Alice rolls (server dice), scores them as a brelan in the right column, as the screen does
        a.client.sendRollRequest(BooleanArray(5), IntArray(5))
        // BooleanArray(5) and IntArray(5) are all false and all zero; the dice come back through
        // the event collector, so the test waits for the roll count to reach 1 before reading
        // them.
        until("alice's dice") { a.state.value.playerRollCount == 1 }
        val s = a.state.value
        val score = ClassicGameEngine.calculateRightScore(0, s.playerDice, s.playerGrid)
        val grid = ClassicGameEngine.placeRightScore(0, score, s.playerGrid)
        // The local state is updated first, with the score placed, the turn given up and moveCount
        // advanced, before sendMoveAndEndTurn publishes the move with the arguments 0, 1 and
        // score.
        a.state.value = s.copy(playerGrid = grid, playerScore = grid.totalScore, isPlayerTurn = false, moveCount = s.moveCount + 1)
        sendMoveAndEndTurn(a.engine, a.client, 0, 1, score, a.state)

        until("bob sees alice's move and has the turn") { b.state.value.opponentGrid.rightPlayed[0] && b.state.value.isPlayerTurn }
        // Bob's side must hold the same score in the opponent's right column at index 0 and the
        // same total Alice computed, which shows the move crossed the server unchanged.
        assertEquals(score, b.state.value.opponentGrid.rightScores[0])
        assertEquals(grid.totalScore, b.state.value.opponentScore)

        // Bob leaves as the screen does: the forfeit goes out and his client closes right after.
        sendForfeitAndClose(b.client, "[test]")
        until("alice wins by forfeit") { a.state.value.isGameOver }
        assertEquals(DuelOutcome.VICTORY, a.result.value)
        a.client.close()
    }

    /** Bob's socket drops, then he forfeits from the lobby: Alice's wait for him gives way to her victory. */
    @Test
    fun forfeitAfterADisconnectEndsTheWait() = runBlocking {
        // Bob's Account is kept apart from his Side so that his REST client can still forfeit
        // after his socket is closed.
        val bob = signUp("bob")
        val (a, b) = startDuel(bob)
        b.client.close()
        // Closing Bob's client has to put Alice's side into the waiting state before the forfeit
        // is sent.
        until("alice waits for bob") { a.waitingForOpponent.value }
        // The forfeit goes through REST rather than through Bob's socket, which is already closed,
        // and it still has to reach Alice's side as a game over.
        bob.api.forfeitGame(a.gameId)
        until("alice wins by forfeit") { a.state.value.isGameOver }
        assertEquals(DuelOutcome.VICTORY, a.result.value)
        assertFalse("the wait is closed", a.waitingForOpponent.value)
        a.client.close()
    }
}
