/*
 * Drives LobbyViewModel instances, each with its own freshly registered account on a StubServer,
 * through matchmaking: a plain match confirmed by both players, a private game joined by its code,
 * and a match where one side picks the game type after the other has declined once. Every test
 * runs on Dispatchers.Main and waits on a view model's state or first event under a 10-second
 * timeout.
 */
package net.syveria.chris.zenvinex.ui.viewmodel

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import net.syveria.chris.zenvinex.ui.screens.LobbyState
import net.syveria.chris.zenvinex.ui.screens.signedUp
import net.syveria.chris.zenvinex.ui.screens.startStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Two lobbies searching through the stand-in server. */
class LobbyViewModelTest {
    /**
     * JUnit 4 creates a new instance for each test method, so every test starts its own server
     * here and stop closes it.
     */
    private val server = startStub()

    @After
    fun stop() = server.stop()

    private suspend fun lobby(name: String, vararg types: String) =
        signedUp(name).let { LobbyViewModel(it.apiClient, it.matchmakingClient) }.also { it.setSelectedGameTypes(types.toList()) }

    /**
     * state.first returns the first state that passes the test, including the current one, so a
     * condition that already holds returns at once.
     */
    private suspend fun LobbyViewModel.until(test: (LobbyState) -> Boolean) = withTimeout(10_000) { state.first(test) }

    @Test
    fun twoSearchesOfTheSameModeAreMatchedAndConfirmed() = runBlocking(Dispatchers.Main) {
        val a = lobby("dora", "CLASSIC")
        val b = lobby("emil", "CLASSIC")
        // UNDISPATCHED starts collecting right away, so the confirmation event is listened for
        // before startSearch can lead to its emission.
        val confirmedA = async(start = CoroutineStart.UNDISPATCHED) { a.events.first() }
        val confirmedB = async(start = CoroutineStart.UNDISPATCHED) { b.events.first() }
        a.startSearch()
        b.startSearch()
        assertEquals("emil", a.until { it.matchFound != null }.matchFound!!.opponentName)
        b.until { it.matchFound != null }
        a.confirmMatch()
        b.confirmMatch()
        val (eventA, eventB) = withTimeout(10_000) { confirmedA.await() to confirmedB.await() }
        assertEquals(eventA.gameId, eventB.gameId)
        assertEquals("CLASSIC", eventA.gameType)
        assertEquals("dora", eventB.opponentName)
        // Exactly one of the two players is given the first turn.
        assertNotEquals(eventA.youStart, eventB.youStart)
        assertFalse(a.state.value.isSearching)
    }

    @Test
    fun aPrivateGameIsPlayedInTheModeChosen() = runBlocking(Dispatchers.Main) {
        val creator = lobby("hana", "CLASSIC")
        val joiner = lobby("ivo")
        val joined = async(start = CoroutineStart.UNDISPATCHED) { joiner.events.first() }
        creator.createPrivateMatch()
        joiner.joinPrivateMatch(creator.until { it.privateMatchCode != null }.privateMatchCode!!)
        assertEquals("CLASSIC", withTimeout(10_000) { joined.await() }.gameType)
    }

    @Test
    fun chooserPicksTheTypeAndADeclineSendsTheOtherBackToSearching() = runBlocking(Dispatchers.Main) {
        val a = lobby("finn", "ZENVINEX", "CLASSIC")
        val b = lobby("gaia", "CLASSIC", "ZENVINEX")
        a.startSearch(); b.startSearch()
        val foundA = a.until { it.matchFound != null }
        b.until { it.matchFound != null }
        // Which side chooses is decided by the match, so the test reads isChooser instead of
        // assuming one.
        val (chooser, other) = if (foundA.isChooser) a to b else b to a
        assertTrue(other.state.value.waitingForOpponentChoice)
        // A decline: the decliner stops, the other player is searching again
        other.declineMatch()
        chooser.until { it.matchFound == null && it.isSearching }
        assertFalse(other.state.value.isSearching)

        // Searching again, the chooser's pick reaches the other player
        other.startSearch()
        val again = chooser.until { it.matchFound != null }.matchFound!!
        other.until { it.matchFound != null }
        // Picking a type other than the proposed one shows that the chooser's pick, not the
        // default, reaches the other player.
        val picked = again.availableGameTypes.first { it != again.gameType }
        val confirmed = async(start = CoroutineStart.UNDISPATCHED) { other.events.first() }
        chooser.confirmMatch(picked)
        assertEquals(picked, other.until { !it.waitingForOpponentChoice }.matchFound!!.gameType)
        other.confirmMatch()
        assertEquals(picked, withTimeout(10_000) { confirmed.await() }.gameType)
    }
}
