/*
 * Holds the online lobby as one LobbyState flow and offers three ways into a duel: a matchmaking
 * search, a private match by code and a friend challenge. startSearch subscribes to
 * matchmakingClient events, starts the search and a one-second timer. onEvent turns socket events
 * into state and starts the confirmation or rejoin countdown. A confirmed search match and a
 * completed private match are emitted as MatchConfirmedEvent on events. Each background loop has
 * its own Job field that is cancelled before it is restarted, and stopSearch is the shared
 * teardown for the event, timer and countdown jobs and the match fields.
 */
package net.syveria.chris.zenvinex.ui.viewmodel

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import net.syveria.chris.zenvinex.network.ApiClient
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.FriendEntry
import net.syveria.chris.zenvinex.network.models.Game
import net.syveria.chris.zenvinex.network.websocket.MatchmakingClient
import net.syveria.chris.zenvinex.network.websocket.MatchmakingEvent
import net.syveria.chris.zenvinex.ui.invitations.POLL_BASE_MS
import net.syveria.chris.zenvinex.ui.localized
import net.syveria.chris.zenvinex.ui.screens.GameTypeDialogMode
import net.syveria.chris.zenvinex.ui.screens.LobbyState
import net.syveria.chris.zenvinex.ui.screens.MatchFoundInfo
import net.syveria.chris.zenvinex.ui.screens.RejoinProposalInfo

/** Seconds given to accept a match found ([LobbyState.confirmationCountdown]). */
private const val CONFIRMATION_SECONDS = 30

/** The players waiting are read again every this many seconds of search. */
private const val STATS_REFRESH_SECONDS = 5

/**
 * Online duel lobby: matchmaking search over [matchmakingClient] (match found, confirmation, game
 * type choice, rejoin proposal), private match by code, friend challenge. A confirmed match is
 * emitted on [events]; the screen opens the duel.
 */
class LobbyViewModel(
    private val apiClient: ApiClient,
    private val matchmakingClient: MatchmakingClient,
) : PlatformViewModel() {
    private val _state = MutableStateFlow(LobbyState())
    val state: StateFlow<LobbyState> = _state.asStateFlow()

    /**
     * With no replay, an event emitted while nothing collects is dropped. The single buffer slot
     * lets emit return without waiting for a slow collector.
     */
    private val _events = MutableSharedFlow<MatchConfirmedEvent>(extraBufferCapacity = 1)
    val events: SharedFlow<MatchConfirmedEvent> = _events.asSharedFlow()

    /**
     * Each of these jobs is cancelled before it is reassigned, so calling a starter twice never
     * leaves two copies of the same loop running.
     */
    private var eventsJob: Job? = null
    private var searchTimerJob: Job? = null
    private var countdownJob: Job? = null
    private var rejoinJob: Job? = null
    private var privateMatchJob: Job? = null

    /** An empty list keeps the current types. */
    fun setSelectedGameTypes(types: List<String>) {
        // Rejecting an empty list keeps this setter from clearing the selection;
        // createPrivateMatch later takes the first selected type.
        if (types.isEmpty()) return
        _state.update { it.copy(selectedGameTypes = types) }
        matchmakingClient.setGameTypes(types)
    }

    fun loadStats() {
        // A failed stats call is ignored, and the previous matchmakingStats stay on screen.
        vmScope.launch {
            (apiClient.getMatchmakingStats() as? ApiResult.Success)?.let { r -> _state.update { it.copy(matchmakingStats = r.data) } }
        }
    }

    fun startSearch() {
        // A repeated call while searching returns at once, so findMatch and the timer are not
        // started a second time.
        if (_state.value.isSearching) return
        _state.update {
            // Clears everything left over from an earlier attempt: a stale match, acceptance,
            // waiting flag, error or challenge notice.
            it.copy(isSearching = true, searchTimeElapsed = 0, matchFound = null, matchAccepted = false,
                waitingForOpponentChoice = false, error = null, challengeSentTo = null, showGameTypeDialog = false)
        }
        // Subscribed before the socket opens: the client's events are not replayed.
        eventsJob?.cancel()
        // UNDISPATCHED runs the collector at once, up to its first suspension inside collect, so
        // the subscription exists before the next line launches findMatch.
        eventsJob = vmScope.launch(start = CoroutineStart.UNDISPATCHED) { matchmakingClient.events.collect { onEvent(it) } }
        vmScope.launch { matchmakingClient.findMatch(vmScope) }
        searchTimerJob?.cancel()
        searchTimerJob = vmScope.launch {
            while (true) {
                // The check runs before each delay, so stats are read at 0, 5, 10 seconds and so
                // on; the first read happens as soon as the search starts.
                if (_state.value.searchTimeElapsed % STATS_REFRESH_SECONDS == 0) loadStats()
                delay(1000)
                _state.update { it.copy(searchTimeElapsed = it.searchTimeElapsed + 1) }
            }
        }
    }

    fun cancelSearch() {
        // The state is cleared synchronously, so the screen leaves searching at once; the server
        // is told afterwards in a coroutine.
        stopSearch()
        vmScope.launch { matchmakingClient.cancelSearch() }
    }

    /** Accepts the match found; the chooser sends its [gameType] (its first common type if null). */
    fun confirmMatch(gameType: String? = null) {
        val found = _state.value.matchFound ?: return
        // Stopping the countdown first keeps it from declining a match that has just been
        // accepted.
        countdownJob?.cancel()
        // Only the chooser sends a type. For example, a chooser passing null sends found.gameType,
        // while a non-chooser always sends null and keeps the announced type until GameTypeChosen
        // updates it.
        val chosen = if (found.isChooser) gameType ?: found.gameType else null
        _state.update { it.copy(matchFound = found.copy(gameType = chosen ?: found.gameType), matchAccepted = true) }
        vmScope.launch { matchmakingClient.confirmMatch(found.gameId, true, chosen) }
    }

    /** Declines the match found (also when the countdown runs out) and ends the search. */
    fun declineMatch() {
        val found = _state.value.matchFound ?: return
        // stopSearch also cancels countdownJob. When the countdown itself calls this, the sends
        // below still run, because they are in a new coroutine on vmScope.
        stopSearch()
        vmScope.launch {
            // Both calls share one coroutine, so the refusal is sent before the search is
            // cancelled.
            matchmakingClient.confirmMatch(found.gameId, false)
            matchmakingClient.cancelSearch()
        }
    }

    /** Answers the rejoin proposal; declining puts the player back in the queue. */
    fun answerRejoin(accepted: Boolean) {
        val proposal = _state.value.rejoinProposal ?: return
        rejoinJob?.cancel()
        // Clearing the proposal right away hides it, and the rejoin loop's condition becomes
        // false.
        _state.update { it.copy(rejoinProposal = null) }
        vmScope.launch {
            matchmakingClient.sendRejoinDecision(proposal.gameId, accepted)
            // The duel is rejoined through the game socket; the search is over.
            if (accepted) {
                stopSearch()
                matchmakingClient.disconnect()
            }
        }
    }

    fun createPrivateMatch() {
        _state.update { it.copy(isCreatingPrivateMatch = true, privateMatchError = null) }
        vmScope.launch {
            // The private game uses the first selected type; its result carries both the code
            // shown to the player and the game id that is polled.
            when (val r = apiClient.createGame("FRIENDS", _state.value.selectedGameTypes.first())) {
                is ApiResult.Success -> {
                    _state.update { it.copy(isCreatingPrivateMatch = false, privateMatchCode = r.data.privateCode, privateMatchGameId = r.data.id) }
                    // Polling starts only after the code and id are in the state.
                    waitForPrivateOpponent(r.data.id)
                }
                is ApiResult.Error -> _state.update { it.copy(isCreatingPrivateMatch = false, privateMatchError = r.localized()) }
            }
        }
    }

    /** The creator of a private match learns that someone joined by reading the game again. */
    private fun waitForPrivateOpponent(gameId: String) {
        privateMatchJob?.cancel()
        privateMatchJob = vmScope.launch {
            while (true) {
                // The first read waits POLL_BASE_MS too, so a game that was just created is not
                // read immediately.
                delay(POLL_BASE_MS)
                // A failed read does not end the wait; it retries on the next round.
                val game = (apiClient.getGame(gameId) as? ApiResult.Success)?.data ?: continue
                // The game counts as joined only when it has a second player and is no longer
                // waiting.
                if (game.player2Id == null || game.isWaiting) continue
                _state.update { it.copy(privateMatchCode = null, privateMatchGameId = null) }
                // The creator is player 1 and starts when no turn is given.
                _events.emit(confirmed(game, game.player2Username, game.currentTurn == null || game.currentTurn == game.player1Id))
                // One event per private match: the loop ends after emitting.
                break
            }
        }
    }

    fun cancelPrivateMatch() {
        privateMatchJob?.cancel()
        _state.update { it.copy(privateMatchCode = null, privateMatchGameId = null) }
    }

    fun joinPrivateMatch(code: String) {
        _state.update { it.copy(isJoiningPrivateMatch = true, privateMatchError = null) }
        vmScope.launch {
            // Surrounding spaces from pasting are removed before the code is sent.
            when (val r = apiClient.joinPrivateGame(code.trim())) {
                is ApiResult.Success -> {
                    val game = r.data
                    _state.update { it.copy(isJoiningPrivateMatch = false, showJoinCodeDialog = false) }
                    // This mirrors the creator's rule: the joiner starts only when a turn is given
                    // and it is player 2's, so when no turn is set both sides agree that player 1
                    // starts.
                    _events.emit(confirmed(game, game.player1Username, game.currentTurn != null && game.currentTurn == game.player2Id))
                }
                is ApiResult.Error -> _state.update { it.copy(isJoiningPrivateMatch = false, privateMatchError = r.localized()) }
            }
        }
    }

    /**
     * A null opponent name becomes an empty string.
     */
    private fun confirmed(game: Game, opponentName: String?, youStart: Boolean) =
        MatchConfirmedEvent(game.id, opponentName.orEmpty(), youStart, game.gameType)

    /**
     * Opening or closing the dialog also drops an old privateMatchError, so a previous failure is
     * not shown again.
     */
    fun showJoinCodeDialog() = _state.update { it.copy(showJoinCodeDialog = true, privateMatchError = null) }

    fun hideJoinCodeDialog() = _state.update { it.copy(showJoinCodeDialog = false, privateMatchError = null) }

    fun showGameTypeDialog(mode: GameTypeDialogMode) = _state.update { it.copy(showGameTypeDialog = true, gameTypeDialogMode = mode) }

    fun hideGameTypeDialog() = _state.update { it.copy(showGameTypeDialog = false) }

    /** Opens the friend picker and reads the friends list. */
    fun loadFriends() {
        // The picker opens with its loading flag already set, before the request returns.
        _state.update { it.copy(showFriendSelectionDialog = true, isLoadingFriends = true) }
        vmScope.launch {
            // A failed list read sets the lobby-wide error, not a picker error; the picker stays
            // open with no friends loaded.
            when (val r = apiClient.getFriendsList()) {
                is ApiResult.Success -> _state.update { it.copy(friendsList = r.data, isLoadingFriends = false) }
                is ApiResult.Error -> _state.update { it.copy(isLoadingFriends = false, error = r.localized()) }
            }
        }
    }

    fun hideFriendSelectionDialog() = _state.update { it.copy(showFriendSelectionDialog = false) }

    /** Sends a challenge; the duel opens when the friend accepts the invitation. */
    fun challengeFriend(friend: FriendEntry, gameType: String) {
        // The picker closes before the request returns; success is reported only through
        // challengeSentTo.
        _state.update { it.copy(showFriendSelectionDialog = false) }
        vmScope.launch {
            when (val r = apiClient.challengeFriend(friend.playerId, gameType)) {
                is ApiResult.Success -> _state.update { it.copy(challengeSentTo = friend.playerName) }
                is ApiResult.Error -> _state.update { it.copy(error = r.localized()) }
            }
        }
    }

    fun clearError() = _state.update { it.copy(error = null, privateMatchError = null, challengeSentTo = null) }

    /** Leaving the lobby ends the search and the private match wait. */
    fun leave() {
        // Read before stopSearch, which resets isSearching; the server is told to cancel only if a
        // search was actually running.
        val searching = _state.value.isSearching
        privateMatchJob?.cancel()
        rejoinJob?.cancel()
        stopSearch()
        if (searching) vmScope.launch { matchmakingClient.cancelSearch() }
    }

    private fun stopSearch() {
        // This only stops local work and resets the match fields. Callers that must inform the
        // server call cancelSearch or disconnect themselves, and rejoinProposal is left alone.
        eventsJob?.cancel()
        searchTimerJob?.cancel()
        countdownJob?.cancel()
        _state.update {
            it.copy(isSearching = false, isConnected = false, matchFound = null, matchAccepted = false, waitingForOpponentChoice = false)
        }
    }

    private suspend fun onEvent(event: MatchmakingEvent) {
        when (event) {
            MatchmakingEvent.Connected -> _state.update { it.copy(isConnected = true) }
            MatchmakingEvent.Disconnected -> _state.update { it.copy(isConnected = false) }
            // Back in the queue, e.g. after the opponent declined
            MatchmakingEvent.Searching -> {
                countdownJob?.cancel()
                // The countdown is stopped and the match fields are cleared, while isSearching
                // stays true so the timer keeps running.
                _state.update { it.copy(matchFound = null, matchAccepted = false, waitingForOpponentChoice = false) }
            }
            is MatchmakingEvent.MatchFound -> {
                _state.update {
                    it.copy(
                        matchFound = MatchFoundInfo(event.gameId, event.opponentName, event.opponentElo, event.opponentPhotoUrl,
                            event.youStart, event.gameType, event.availableGameTypes, event.isChooser),
                        isChooser = event.isChooser,
                        matchAccepted = false,
                        confirmationCountdown = CONFIRMATION_SECONDS,
                        waitingForOpponentChoice = !event.isChooser && event.availableGameTypes.size > 1
                    )
                }
                // The countdown starts after the update, so its loop reads the fresh
                // CONFIRMATION_SECONDS value.
                startCountdown()
            }
            is MatchmakingEvent.GameTypeChosen -> _state.update {
                // With no match found, only the waiting flag is reset.
                it.copy(matchFound = it.matchFound?.copy(gameType = event.gameType), waitingForOpponentChoice = false)
            }
            is MatchmakingEvent.MatchConfirmed -> {
                // Without a match found this is the answer to an accepted rejoin, handled there.
                val found = _state.value.matchFound ?: return
                // The opponent details come from the stored match, while the game id comes from
                // the confirmation event.
                _events.emit(MatchConfirmedEvent(event.gameId, found.opponentName, found.youStart, found.gameType, found.opponentPhotoUrl))
                stopSearch()
                matchmakingClient.disconnect()
            }
            is MatchmakingEvent.RejoinProposal -> {
                _state.update {
                    it.copy(rejoinProposal = RejoinProposalInfo(event.gameId, event.opponentName, event.gameType, event.recoverySecondsRemaining))
                }
                startRejoinCountdown()
            }
            is MatchmakingEvent.Error -> {
                // The message is localized before the teardown, which clears the match state.
                val text = event.localized()
                stopSearch()
                matchmakingClient.disconnect()
                _state.update { it.copy(error = text) }
            }
        }
    }

    /** Counts the confirmation seconds down; at zero the match is declined. */
    private fun startCountdown() {
        countdownJob?.cancel()
        countdownJob = vmScope.launch {
            // Starting from 30, the loop runs 30 one-second steps down to 0 before the match is
            // declined; confirmMatch or stopSearch cancels it earlier.
            while (_state.value.confirmationCountdown > 0) {
                delay(1000)
                _state.update { it.copy(confirmationCountdown = it.confirmationCountdown - 1) }
            }
            declineMatch()
        }
    }

    /** Counts the recovery seconds down; when they run out, the proposal is declined. */
    private fun startRejoinCountdown() {
        rejoinJob?.cancel()
        rejoinJob = vmScope.launch {
            // A cleared proposal counts as 0 and ends the loop. answerRejoin then returns early
            // because there is no proposal to answer.
            while ((_state.value.rejoinProposal?.recoverySecondsRemaining ?: 0) > 0) {
                delay(1000)
                _state.update { s -> s.copy(rejoinProposal = s.rejoinProposal?.let { it.copy(recoverySecondsRemaining = it.recoverySecondsRemaining - 1) }) }
            }
            // Running out of time is treated like a refusal, so the player goes back to the queue.
            answerRejoin(false)
        }
    }
}
