/*
 * Builds the friends screen and the helpers that read and change friends, friend requests and game
 * invitations through the API client. The composable creates one set of MutableState holders and
 * hands the same objects to every helper and row class, which write them from coroutines launched
 * in the screen's scope. Accepting, declining, removing, cancelling and challenging go through
 * act, which runs one call and on success reloads all four lists through loadAllData; a polling
 * loop also calls loadAllData after every POLL_BASE_MS pause. Short-lived texts go through flash,
 * which clears them three seconds later unless a newer text replaced them.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.FriendEntry
import net.syveria.chris.zenvinex.network.models.GameInvitation
import net.syveria.chris.zenvinex.network.models.PlayerSearchResult
import net.syveria.chris.zenvinex.ui.gameTypeLabel
import net.syveria.chris.zenvinex.ui.invitations.POLL_BASE_MS
import net.syveria.chris.zenvinex.ui.localized
import org.jetbrains.compose.resources.getString
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.accept
import zenvinex.composeapp.generated.resources.back
import zenvinex.composeapp.generated.resources.cancel
import zenvinex.composeapp.generated.resources.decline
import zenvinex.composeapp.generated.resources.friends_add
import zenvinex.composeapp.generated.resources.friends_challenge
import zenvinex.composeapp.generated.resources.friends_empty
import zenvinex.composeapp.generated.resources.friends_invitation_accepted
import zenvinex.composeapp.generated.resources.friends_invitation_cancelled
import zenvinex.composeapp.generated.resources.friends_invitation_from
import zenvinex.composeapp.generated.resources.friends_invitation_to
import zenvinex.composeapp.generated.resources.friends_invite_link
import zenvinex.composeapp.generated.resources.friends_invite_link_title
import zenvinex.composeapp.generated.resources.friends_play
import zenvinex.composeapp.generated.resources.friends_remove
import zenvinex.composeapp.generated.resources.friends_request_received
import zenvinex.composeapp.generated.resources.friends_request_sent
import zenvinex.composeapp.generated.resources.friends_search
import zenvinex.composeapp.generated.resources.friends_search_hint
import zenvinex.composeapp.generated.resources.friends_section_friends
import zenvinex.composeapp.generated.resources.friends_section_received
import zenvinex.composeapp.generated.resources.friends_section_requests
import zenvinex.composeapp.generated.resources.friends_section_sent
import zenvinex.composeapp.generated.resources.home_friends
import zenvinex.composeapp.generated.resources.home_vs_friend
import zenvinex.composeapp.generated.resources.lobby_challenge_sent

/**
 * Colour of the transient success text under the header.
 */
private val SuccessGreen = Color(0xFF2E7D32)

/**
 * Friends: the friends list (challenge, remove), friend requests received (accept, decline),
 * player search (add, challenge, remove), game invitations received (accept opens the duel,
 * decline) and sent (cancel, play once accepted), and an invitation link to share. The lists are
 * read again every few seconds while the screen shows.
 */
@Composable
fun FriendsScreen(
    onBack: () -> Unit,
    onStartGame: (gameId: String, opponentName: String, gameType: String, youStart: Boolean, opponentPhotoUrl: String?) -> Unit,
    deps: AppDependencies? = AppDependencies.getOrNull()
) {
    // Coroutines launched here are cancelled when FriendsScreen leaves the composition, which also
    // ends any load or action still running.
    val scope = rememberCoroutineScope()
    // Computed once per deps; empty when there are no dependencies or no current player.
    val currentPlayerId = remember(deps) { deps?.authManager?.getCurrentPlayer()?.id.orEmpty() }
    // These holders are plain MutableState objects rather than delegated vars because the helpers
    // below and the row classes receive and write the objects themselves.
    val friends = remember { mutableStateOf<List<FriendEntry>>(emptyList()) }
    val pendingRequests = remember { mutableStateOf<List<FriendEntry>>(emptyList()) }
    val receivedInvitations = remember { mutableStateOf<List<GameInvitation>>(emptyList()) }
    val sentInvitations = remember { mutableStateOf<List<GameInvitation>>(emptyList()) }
    val searchResults = remember { mutableStateOf<List<PlayerSearchResult>>(emptyList()) }
    var query by remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val successMessage = remember { mutableStateOf<String?>(null) }
    val selectedFriendForChallenge = remember { mutableStateOf<FriendEntry?>(null) }
    val showGameTypeDialog = remember { mutableStateOf(false) }
    val isCreatingLink = remember { mutableStateOf(false) }

    // Keyed on deps, so a new dependencies object cancels the loop and starts a fresh one.
    LaunchedEffect(deps) {
        val d = deps ?: return@LaunchedEffect
        // Only the first read shows the progress bar; the polls after it leave the screen still.
        var loading = isLoading
        while (true) {
            // loadAllData only launches its work and returns, so the delay counts from the start
            // of each read, and a slow read can still be running when the next one begins.
            loadAllData(scope, d, loading, error, friends, pendingRequests, receivedInvitations, sentInvitations)
            // From the second round on, loadAllData writes into this throwaway holder, leaving
            // isLoading to the first read and to the actions.
            loading = mutableStateOf(false)
            // POLL_BASE_MS comes from the invitations package; the loop ends only when the effect
            // is cancelled, since delay throws on cancellation.
            delay(POLL_BASE_MS)
        }
    }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(Res.string.back))
            }
            Text(stringResource(Res.string.home_friends), fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        // The bar shows only while nothing has been listed yet, so a reload with friends already
        // on screen keeps the list in place.
        if (isLoading.value && friends.value.isEmpty()) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        successMessage.value?.let { Text(it, color = SuccessGreen) }
        // Without dependencies nothing below could call the API, so only the header and messages
        // are drawn; past this return deps is smart-cast to non-null for the code below.
        if (deps == null) return@Column

        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                value = query, onValueChange = { query = it }, singleLine = true, modifier = Modifier.weight(1f),
                label = { Text(stringResource(Res.string.friends_search_hint)) }
            )
            // Blank queries keep the button off; searchPlayers trims the rest before sending.
            Button(onClick = { searchPlayers(scope, deps, query, searchResults, error) }, enabled = query.isNotBlank()) {
                Text(stringResource(Res.string.friends_search))
            }
        }
        // Clearing the selected friend first makes the shared game type dialog below create an
        // invitation link instead of a challenge.
        OutlinedButton(
            onClick = {
                selectedFriendForChallenge.value = null
                showGameTypeDialog.value = true
            },
            enabled = !isCreatingLink.value,
            modifier = Modifier.fillMaxWidth()
        ) { Text(stringResource(Res.string.friends_invite_link)) }

        // One scrolling list holds all sections in this order: search results, invitations
        // received, invitations sent, friend requests, friends.
        LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            val results = searchResults.value
            // Search results are positional items without keys; each row passes its index to a new
            // SearchResultListItem built around the whole results list.
            items(results.size) { index ->
                SearchResultListItem(results, scope, deps, successMessage, searchResults, error, selectedFriendForChallenge,
                    showGameTypeDialog, isLoading, friends, pendingRequests, receivedInvitations, sentInvitations).invoke(this, index)
            }

            // Received invitations that are no longer pending are dropped, and the header is left
            // out when none remain.
            val received = receivedInvitations.value.filter { it.isPending }
            section(Res.string.friends_section_received, received.isNotEmpty())
            // Keys must be unique across the whole LazyColumn, so the "r" and "s" prefixes keep a
            // received and a sent invitation with the same id from colliding.
            items(received, key = { "r" + it.id }) { invitation ->
                InvitationRow(
                    stringResource(Res.string.friends_invitation_from, invitation.fromPlayerName, gameTypeLabel(invitation.gameType)),
                    Res.string.accept to AcceptGameInvitationClick(invitation, scope, deps, currentPlayerId, onStartGame, successMessage, error),
                    Res.string.decline to DeclineGameInvitationClick(invitation, scope, deps, isLoading, error, friends, pendingRequests, receivedInvitations, sentInvitations)
                )
            }

            // A sent invitation stays listed while pending, or once accepted if the game exists;
            // an accepted one whose gameId is null, or any other status, is hidden.
            val sent = sentInvitations.value.filter { it.isPending || (it.isAccepted && it.gameId != null) }
            section(Res.string.friends_section_sent, sent.isNotEmpty())
            items(sent, key = { "s" + it.id }) { invitation ->
                if (invitation.isAccepted) {
                    // An accepted invitation offers only the play action; the else branch
                    // therefore covers the pending ones, which can be cancelled.
                    InvitationRow(
                        stringResource(Res.string.friends_invitation_accepted, invitation.toPlayerName, gameTypeLabel(invitation.gameType)),
                        Res.string.friends_play to StartGameAction(scope, deps, invitation, currentPlayerId, onStartGame, error)
                    )
                } else {
                    // An empty recipient name is shown as an ellipsis.
                    InvitationRow(
                        stringResource(Res.string.friends_invitation_to, invitation.toPlayerName.ifEmpty { "…" }, gameTypeLabel(invitation.gameType)),
                        Res.string.cancel to CancelInvitationAction(invitation, scope, deps, successMessage, isLoading, error, friends, pendingRequests, receivedInvitations, sentInvitations)
                    )
                }
            }

            // Only the requests received can be accepted here
            val requests = pendingRequests.value.filter { it.isIncoming }
            section(Res.string.friends_section_requests, requests.isNotEmpty())
            // Friend request rows are positional; FriendsScreenItem gets the filtered list and the
            // index, not pendingRequests itself.
            items(requests.size) { index ->
                FriendsScreenItem(index, requests, scope, deps, isLoading, error, friends, pendingRequests, receivedInvitations, sentInvitations)
            }

            // The friends header is always present, even with an empty list.
            section(Res.string.friends_section_friends, true)
            val list = friends.value
            // The empty text waits until no load is marked running, so it does not appear during
            // the first read.
            if (list.isEmpty() && !isLoading.value) item { Text(stringResource(Res.string.friends_empty), color = Color.Gray) }
            // Friends are keyed by their id without a prefix, and each row gets a new
            // FriendListItem holding the shared state holders.
            items(list.size, key = { list[it].id }) { index ->
                FriendListItem(list, scope, deps, selectedFriendForChallenge, showGameTypeDialog, isLoading, error,
                    friends, pendingRequests, receivedInvitations, sentInvitations).invoke(this, index)
            }
        }
    }

    // The dialog serves both the challenge and the invitation link; friend is read at composition,
    // so null here means the link was asked for.
    if (showGameTypeDialog.value && deps != null) {
        val friend = selectedFriendForChallenge.value
        // The share title is resolved here because stringResource only works in composition, while
        // the link is created inside a coroutine.
        val shareTitle = stringResource(Res.string.friends_invite_link_title)
        GameTypeChoiceDialog(
            title = stringResource(if (friend != null) Res.string.home_vs_friend else Res.string.friends_invite_link),
            onDismiss = { showGameTypeDialog.value = false },
            onSelect = { type ->
                showGameTypeDialog.value = false
                if (friend != null) {
                    // The dialog is already closed before the challenge call starts, so its
                    // outcome shows only through the messages and lists.
                    challengeFriend(scope, deps, friend, type, successMessage, isLoading, error, friends, pendingRequests, receivedInvitations, sentInvitations)
                } else {
                    // Set before the coroutine starts so the invite button is disabled at once;
                    // createInviteLinkAndShare receives this holder along with the list states.
                    isCreatingLink.value = true
                    scope.launch {
                        createInviteLinkAndShare(deps, type, shareTitle, scope, isLoading, error, friends, pendingRequests, receivedInvitations, sentInvitations, isCreatingLink)
                    }
                }
            }
        )
    }
}

/**
 * Adds a bold header item only when shown is true; the header has no key, so it is positional like
 * the search rows.
 */
private fun LazyListScope.section(title: org.jetbrains.compose.resources.StringResource, shown: Boolean) {
    if (shown) item { Text(stringResource(title), fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp)) }
}

/**
 * A sentence followed by one text button per label and action pair, in the order given.
 */
@Composable
private fun InvitationRow(text: String, vararg actions: Pair<org.jetbrains.compose.resources.StringResource, () -> Unit>) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(text, modifier = Modifier.weight(1f))
        actions.forEach { (label, action) -> TextButton(onClick = action) { Text(stringResource(label)) } }
    }
}

/** A friend request received: the name, accept, decline. */
@Composable
internal fun PendingRequestItem(name: String, onAccept: () -> Unit, onDecline: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(name, modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
        Button(onClick = onAccept) { Text(stringResource(Res.string.accept)) }
        OutlinedButton(onClick = onDecline) { Text(stringResource(Res.string.decline)) }
    }
}

/** A friend: the name, challenge, remove. */
@Composable
internal fun FriendItem(name: String, onChallenge: () -> Unit, onRemove: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(name, modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
        Button(onClick = onChallenge) { Text(stringResource(Res.string.friends_challenge)) }
        TextButton(onClick = onRemove) { Text(stringResource(Res.string.friends_remove)) }
    }
}

/**
 * A player found: the buttons follow the friendship status (add; challenge and remove for a
 * friend; a disabled "pending" button for a request sent or received).
 */
@Composable
internal fun SearchResultItem(
    result: PlayerSearchResult,
    onSendRequest: () -> Unit,
    onChallenge: () -> Unit,
    onPendingSentClick: () -> Unit,
    onPendingReceivedClick: () -> Unit,
    onRemove: () -> Unit
) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Each result shows as name then rating, for example "player (1200)".
        Text("${result.username} (${result.eloRating})", modifier = Modifier.weight(1f))
        // The branches are checked in order, so a result marked as friend shows challenge and
        // remove even if a pending flag is also set; both pending states show a disabled button.
        when {
            result.isFriend -> {
                Button(onClick = onChallenge) { Text(stringResource(Res.string.friends_challenge)) }
                TextButton(onClick = onRemove) { Text(stringResource(Res.string.friends_remove)) }
            }
            result.isPendingSent -> OutlinedButton(onClick = onPendingSentClick, enabled = false) { Text(stringResource(Res.string.friends_request_sent)) }
            result.isPendingReceived -> OutlinedButton(onClick = onPendingReceivedClick, enabled = false) { Text(stringResource(Res.string.friends_request_received)) }
            else -> Button(onClick = onSendRequest) { Text(stringResource(Res.string.friends_add)) }
        }
    }
}

/** Shows [text] in [state] for three seconds. */
private fun CoroutineScope.flash(state: MutableState<String?>, text: String?) {
    // Each flash runs in its own coroutine, so several can overlap on the same holder.
    launch {
        state.value = text
        delay(3000)
        // Clears only if the text is still the one set here: "A" at 0 s and "B" at 1 s leave "B"
        // alone at 3 s and clear it at 4 s. Equal texts compare equal, so flashing the same text
        // twice clears it three seconds after the first.
        if (state.value == text) state.value = null
    }
}

/** Reads the friends, the friend requests and the game invitations received and sent. */
internal fun loadAllData(
    scope: CoroutineScope,
    deps: AppDependencies,
    isLoading: MutableState<Boolean>,
    error: MutableState<String?>,
    friends: MutableState<List<FriendEntry>>,
    pendingRequests: MutableState<List<FriendEntry>>,
    receivedInvitations: MutableState<List<GameInvitation>>,
    sentInvitations: MutableState<List<GameInvitation>>
) {
    // The four reads run one after another inside a single coroutine, and isLoading stays true
    // across all of them.
    scope.launch {
        isLoading.value = true
        val api = deps.apiClient
        var failure: ApiResult.Error? = null
        // A successful read replaces its list; a failed one keeps the previous list and is
        // remembered in failure.
        when (val r = api.getFriendsList()) { is ApiResult.Success -> friends.value = r.data; is ApiResult.Error -> failure = r }
        when (val r = api.getPendingFriendRequests()) { is ApiResult.Success -> pendingRequests.value = r.data; is ApiResult.Error -> failure = r }
        when (val r = api.getReceivedInvitations()) { is ApiResult.Success -> receivedInvitations.value = r.data; is ApiResult.Error -> failure = r }
        when (val r = api.getSentInvitations()) { is ApiResult.Success -> sentInvitations.value = r.data; is ApiResult.Error -> failure = r }
        isLoading.value = false
        // Only the last failing call is reported: when the friends and sent reads both fail, the
        // sent read's message is flashed, after isLoading has been cleared.
        failure?.let { scope.flash(error, it.localized()) }
    }
}

/** Runs one call; success reloads the lists (after [onSuccess]), failure shows its error. */
private fun <T> act(
    scope: CoroutineScope,
    deps: AppDependencies,
    isLoading: MutableState<Boolean>,
    error: MutableState<String?>,
    friends: MutableState<List<FriendEntry>>,
    pendingRequests: MutableState<List<FriendEntry>>,
    receivedInvitations: MutableState<List<GameInvitation>>,
    sentInvitations: MutableState<List<GameInvitation>>,
    call: suspend () -> ApiResult<T>,
    onSuccess: suspend (T) -> Unit = {}
) {
    // The call runs in a new coroutine in scope; on error the lists are not reloaded and stay as
    // they were.
    scope.launch {
        when (val r = call()) {
            is ApiResult.Success -> {
                // onSuccess runs before the reload starts, so its message appears while the lists
                // are read again; loadAllData then sets isLoading, which brings the progress bar
                // back only if friends is empty.
                onSuccess(r.data)
                loadAllData(scope, deps, isLoading, error, friends, pendingRequests, receivedInvitations, sentInvitations)
            }
            is ApiResult.Error -> scope.flash(error, r.localized())
        }
    }
}

/**
 * This wrapper and the three after it differ only in the API call handed to act.
 */
internal fun acceptRequest(
    scope: CoroutineScope, deps: AppDependencies, isLoading: MutableState<Boolean>, error: MutableState<String?>,
    friends: MutableState<List<FriendEntry>>, pendingRequests: MutableState<List<FriendEntry>>,
    receivedInvitations: MutableState<List<GameInvitation>>, sentInvitations: MutableState<List<GameInvitation>>,
    requestId: String
) = act(scope, deps, isLoading, error, friends, pendingRequests, receivedInvitations, sentInvitations, { deps.apiClient.acceptFriendRequest(requestId) })

internal fun declineRequest(
    scope: CoroutineScope, deps: AppDependencies, isLoading: MutableState<Boolean>, error: MutableState<String?>,
    friends: MutableState<List<FriendEntry>>, pendingRequests: MutableState<List<FriendEntry>>,
    receivedInvitations: MutableState<List<GameInvitation>>, sentInvitations: MutableState<List<GameInvitation>>,
    requestId: String
) = act(scope, deps, isLoading, error, friends, pendingRequests, receivedInvitations, sentInvitations, { deps.apiClient.declineFriendRequest(requestId) })

internal fun removeFriend(
    scope: CoroutineScope, deps: AppDependencies, isLoading: MutableState<Boolean>, error: MutableState<String?>,
    friends: MutableState<List<FriendEntry>>, pendingRequests: MutableState<List<FriendEntry>>,
    receivedInvitations: MutableState<List<GameInvitation>>, sentInvitations: MutableState<List<GameInvitation>>,
    friendId: String
) = act(scope, deps, isLoading, error, friends, pendingRequests, receivedInvitations, sentInvitations, { deps.apiClient.removeFriend(friendId) })

internal fun declineGameInvitation(
    scope: CoroutineScope, deps: AppDependencies, isLoading: MutableState<Boolean>, error: MutableState<String?>,
    friends: MutableState<List<FriendEntry>>, pendingRequests: MutableState<List<FriendEntry>>,
    receivedInvitations: MutableState<List<GameInvitation>>, sentInvitations: MutableState<List<GameInvitation>>,
    invitationId: String
) = act(scope, deps, isLoading, error, friends, pendingRequests, receivedInvitations, sentInvitations, { deps.apiClient.declineInvitation(invitationId) })

internal fun cancelGameInvitation(
    scope: CoroutineScope, deps: AppDependencies, successMessage: MutableState<String?>, isLoading: MutableState<Boolean>,
    error: MutableState<String?>, friends: MutableState<List<FriendEntry>>, pendingRequests: MutableState<List<FriendEntry>>,
    receivedInvitations: MutableState<List<GameInvitation>>, sentInvitations: MutableState<List<GameInvitation>>,
    invitationId: String
) = act(scope, deps, isLoading, error, friends, pendingRequests, receivedInvitations, sentInvitations, { deps.apiClient.cancelInvitation(invitationId) }) {
    // getString is the suspending form of the resource lookup, usable here since onSuccess runs
    // inside the act coroutine.
    scope.flash(successMessage, getString(Res.string.friends_invitation_cancelled))
}

/** Challenges [friend] to [gameType]; the invitation then shows among those sent. */
private fun challengeFriend(
    scope: CoroutineScope, deps: AppDependencies, friend: FriendEntry, gameType: String, successMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>, error: MutableState<String?>, friends: MutableState<List<FriendEntry>>,
    pendingRequests: MutableState<List<FriendEntry>>, receivedInvitations: MutableState<List<GameInvitation>>,
    sentInvitations: MutableState<List<GameInvitation>>
) = act(scope, deps, isLoading, error, friends, pendingRequests, receivedInvitations, sentInvitations, { deps.apiClient.challengeFriend(friend.playerId, gameType) }) {
    // The flashed text names the friend through the lobby_challenge_sent format.
    scope.flash(successMessage, getString(Res.string.lobby_challenge_sent, friend.playerName))
}

/** Sends a friend request; the search result then reads "request sent". */
internal fun sendFriendRequest(
    scope: CoroutineScope,
    deps: AppDependencies,
    successMessage: MutableState<String?>,
    searchResults: MutableState<List<PlayerSearchResult>>,
    error: MutableState<String?>,
    playerId: String
) {
    // Unlike act, success does not reload the lists; only the search results change.
    scope.launch {
        when (val r = deps.apiClient.sendFriendRequest(playerId)) {
            is ApiResult.Success -> {
                // Only the row whose playerId matches is replaced by a copy with friendshipStatus
                // "PENDING_SENT"; the others keep their objects, so no new search is needed.
                searchResults.value = searchResults.value.map { if (it.playerId == playerId) it.copy(friendshipStatus = "PENDING_SENT") else it }
                scope.flash(successMessage, getString(Res.string.friends_request_sent))
            }
            is ApiResult.Error -> scope.flash(error, r.localized())
        }
    }
}

/** Accepts a game invitation and opens the duel; this player starts when the game names no turn. */
internal fun acceptGameInvitation(
    scope: CoroutineScope,
    deps: AppDependencies,
    currentPlayerId: String,
    onStartGame: (String, String, String, Boolean, String?) -> Unit,
    successMessage: MutableState<String?>,
    error: MutableState<String?>,
    invitation: GameInvitation
) {
    // Outside act as well: success reloads nothing and hands the game straight to onStartGame.
    scope.launch {
        when (val r = deps.apiClient.acceptInvitation(invitation.id)) {
            is ApiResult.Success -> {
                val game = r.data
                // Any success text still shown is cleared before onStartGame is called.
                successMessage.value = null
                // youStart is true when currentTurn equals this player's id or is null:
                // currentTurn "p2" with currentPlayerId "p1" gives false. The opponent's name and
                // photo come from the invitation, the game id and type from the returned game.
                onStartGame(game.id, invitation.fromPlayerName, game.gameType, game.currentTurn?.let { it == currentPlayerId } ?: true, invitation.fromPlayerPhotoUrl)
            }
            is ApiResult.Error -> scope.flash(error, r.localized())
        }
    }
}

private fun searchPlayers(
    scope: CoroutineScope,
    deps: AppDependencies,
    query: String,
    searchResults: MutableState<List<PlayerSearchResult>>,
    error: MutableState<String?>
) {
    // A failed search flashes the error and keeps the previous results on screen.
    scope.launch {
        // Only the sent query is trimmed; the text field keeps what was typed.
        when (val r = deps.apiClient.searchPlayers(query.trim())) {
            is ApiResult.Success -> searchResults.value = r.data
            is ApiResult.Error -> scope.flash(error, r.localized())
        }
    }
}
