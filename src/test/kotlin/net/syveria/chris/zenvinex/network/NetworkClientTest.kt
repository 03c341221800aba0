/*
 * Exercises ApiClient, AuthManager and the two WebSocket clients against a StubServer on a free
 * loopback port, with a fresh server for each test. Each Session owns its own in-memory token
 * store, so two sessions act as two separate devices against the same server. Event flows are
 * recorded into queues that tests read by type, waiting at most ten seconds.
 */
package net.syveria.chris.zenvinex.network

import com.russhwolf.settings.PropertiesSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.syveria.chris.zenvinex.auth.AuthManager
import net.syveria.chris.zenvinex.auth.AuthResult
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import net.syveria.chris.zenvinex.network.models.Player
import net.syveria.chris.zenvinex.network.websocket.GameEvent
import net.syveria.chris.zenvinex.network.websocket.GameSyncClient
import net.syveria.chris.zenvinex.network.websocket.MatchmakingClient
import net.syveria.chris.zenvinex.network.websocket.MatchmakingEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.StubServer
import java.util.Properties

/** The network client against the stand-in server (stubs/), started on a free loopback port. */
class NetworkClientTest {
    private lateinit var server: StubServer
    /**
     * SupervisorJob keeps one failing collector from cancelling the others, and stop cancels the
     * whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private class Session(val tokens: TokenManager, val api: ApiClient, val auth: AuthManager)

    private fun session(): Session {
        val tokens = TokenManager(PropertiesSettings(Properties()))
        val api = ApiClient(tokens)
        return Session(tokens, api, AuthManager(api, tokens))
    }

    /**
     * The cast throws if registration fails, which fails the test at once.
     */
    private suspend fun Session.signUp(name: String): Player =
        (auth.register("$name@mail.example", name, "secret1") as AuthResult.Success).player

    /** Every value the flow emits from now on, in order. */
    private fun <T> record(flow: Flow<T>): Channel<T> = Channel<T>(Channel.UNLIMITED).also { ch ->
        scope.launch(start = CoroutineStart.UNDISPATCHED) { flow.collect { ch.send(it) } }
    }

    /**
     * Values of other types are read and dropped, so a later next call on this channel cannot see
     * them. After 10 seconds withTimeout throws.
     */
    private suspend inline fun <reified E> Channel<in E>.next(): E =
        withTimeout(10_000) { while (true) { val e = receive(); if (e is E) return@withTimeout e }; error("") }

    @Before
    fun start() {
        // The URL property is set before setEnvironment, and signInThenAuthenticatedCall checks
        // that BASE_URL then points at this server.
        server = StubServer().start()
        System.setProperty("zenvinex.apiUrl", server.baseUrl)
        ApiConfig.setEnvironment(false)
    }

    @After
    fun stop() {
        // Cancels every recorded collection before the server stops.
        scope.cancel()
        server.stop()
        System.clearProperty("zenvinex.apiUrl")
    }

    @Test
    fun signInThenAuthenticatedCall() = runBlocking {
        assertEquals(server.baseUrl, ApiConfig.BASE_URL)
        // One session registers and a second session, with empty tokens, logs in, so the login
        // path is tested on its own.
        session().signUp("alice")
        val s = session()
        val player = (s.auth.login("alice@mail.example", "secret1") as AuthResult.Success).player
        assertEquals("alice", s.auth.currentPlayer?.username)
        assertTrue(s.api.getPlayerLevels() is ApiResult.Success)
        // verifyToken resolves the stored token back to the same player.
        assertEquals(player.id, (s.auth.verifyToken() as AuthResult.Success).player.id)
    }

    @Test
    fun errorAnswersReachApiResultError() = runBlocking {
        val s = session()
        s.signUp("bob")
        // The server's own message, with the HTTP status and no kind
        val taken = s.api.register("bob@mail.example", "bob2", "secret1") as ApiResult.Error
        assertEquals("Cet e-mail est déjà utilisé", taken.message)
        assertEquals(409, taken.code)
        assertNull(taken.kind)
        // Stopping the server in the middle of the test turns the next call into a connection
        // failure.
        server.stop()
        val down = s.api.getSettings() as ApiResult.Error
        assertEquals(NetworkErrorKind.CONNECTION_FAILED, down.kind)
    }

    @Test
    fun unauthorizedAnswerReachesTheHandler() = runBlocking {
        val s = session()
        s.signUp("carol")
        var loggedOut = false
        s.api.setOnUnauthorized { loggedOut = true }
        // The server rejects this token. The 401 must call the handler, and the checks after it
        // show the stored token cleared and the session signed out.
        s.tokens.saveToken("expired")
        val result = s.api.getPlayerLevels() as ApiResult.Error
        assertEquals(401, result.code)
        assertTrue(loggedOut)
        assertNull(s.tokens.getToken())
        assertFalse(s.auth.isLoggedIn())
    }

    @Test
    fun matchmakingThenGameExchangeBetweenTwoClients() = runBlocking {
        val a = session().also { it.signUp("dora") }
        val b = session().also { it.signUp("emil") }
        val mmA = MatchmakingClient(a.tokens)
        val mmB = MatchmakingClient(b.tokens)
        val evA = record(mmA.events)
        val evB = record(mmB.events)
        // Both players queue, and each must see the other as opponent in MatchFound with the same
        // game id.
        mmA.findMatch(scope)
        mmB.findMatch(scope)
        val found = evA.next<MatchmakingEvent.MatchFound>()
        assertEquals("emil", found.opponentName)
        assertEquals(found.gameId, evB.next<MatchmakingEvent.MatchFound>().gameId)
        // Both players accept, and the confirmed gameId is the one the game connections use.
        mmA.confirmMatch(found.gameId, true)
        mmB.confirmMatch(found.gameId, true)
        val gameId = evA.next<MatchmakingEvent.MatchConfirmed>().gameId
        assertEquals(gameId, evB.next<MatchmakingEvent.MatchConfirmed>().gameId)
        // The matchmaking sockets are closed before the game sockets open.
        mmA.close(); mmB.close()

        val gameA = GameSyncClient(a.tokens, gameId, a.auth.currentPlayer!!.id)
        val gameB = GameSyncClient(b.tokens, gameId, b.auth.currentPlayer!!.id)
        val gA = record(gameA.events)
        val gB = record(gameB.events)
        gameA.connect(scope)
        gameB.connect(scope)
        val syncA = gA.next<GameEvent.GameSync>()
        val syncB = gB.next<GameEvent.GameSync>()
        // The server gives the turn to exactly one side.
        assertTrue(syncA.isMyTurn != syncB.isMyTurn)
        val (roller, rollerEvents, other) = if (syncA.isMyTurn) Triple(gameA, gA, gB) else Triple(gameB, gB, gA)
        // No die is kept and zero values are sent, and the server answers with roll number 1.
        roller.sendRollRequest(BooleanArray(5), IntArray(5))
        val rolled = rollerEvents.next<GameEvent.RollResult>()
        val seen = other.next<GameEvent.OpponentRoll>()
        assertEquals(5, rolled.diceValues.size)
        // The other side sees the same dice in the same order, as roll number 1.
        assertEquals(rolled.diceValues.toList(), seen.diceValues.toList())
        assertEquals(1, seen.rollNumber)
        gameA.close(); gameB.close()
    }
}
