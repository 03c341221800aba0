/*
 * Runs the online duel lobby. LobbyScreenWithViewModel builds a LobbyViewModel from
 * AppDependencies and asks the server for a running duel, and it starts a search or asks for a
 * game type only when no duel is found. The view model's state drives LobbyScreen, which shows
 * exactly one of four things: a match card, a checking spinner, a search in progress or a search
 * button. Below that it offers private-match, friend, bot and navigation actions. Dialogs for game
 * type, friend choice, join code, active duel and rejoin appear on top when flags in that state or
 * the local duel check are set. Each choice goes back into the view model or out through the
 * navigation callbacks, and leaving the screen calls leave() on the view model.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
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
import kotlinx.coroutines.launch
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.FriendEntry
import net.syveria.chris.zenvinex.network.models.MatchmakingStats
import net.syveria.chris.zenvinex.ui.components.PlayerAvatar
import net.syveria.chris.zenvinex.ui.components.PlayerType
import net.syveria.chris.zenvinex.ui.gameTypeLabel
import net.syveria.chris.zenvinex.ui.viewmodel.LobbyViewModel
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.back
import zenvinex.composeapp.generated.resources.bot_select_game_mode
import zenvinex.composeapp.generated.resources.cancel
import zenvinex.composeapp.generated.resources.decline
import zenvinex.composeapp.generated.resources.friends_empty
import zenvinex.composeapp.generated.resources.home_friends
import zenvinex.composeapp.generated.resources.home_history
import zenvinex.composeapp.generated.resources.home_vs_bot
import zenvinex.composeapp.generated.resources.home_vs_friend
import zenvinex.composeapp.generated.resources.lobby_accept_countdown
import zenvinex.composeapp.generated.resources.lobby_active_duel_message
import zenvinex.composeapp.generated.resources.lobby_active_duel_title
import zenvinex.composeapp.generated.resources.lobby_challenge_sent
import zenvinex.composeapp.generated.resources.lobby_checking_duel
import zenvinex.composeapp.generated.resources.lobby_choose_game_type
import zenvinex.composeapp.generated.resources.lobby_create_private
import zenvinex.composeapp.generated.resources.lobby_forfeit_and_search
import zenvinex.composeapp.generated.resources.lobby_game_type
import zenvinex.composeapp.generated.resources.lobby_join
import zenvinex.composeapp.generated.resources.lobby_join_code_title
import zenvinex.composeapp.generated.resources.lobby_join_private
import zenvinex.composeapp.generated.resources.lobby_match_found
import zenvinex.composeapp.generated.resources.lobby_opponent
import zenvinex.composeapp.generated.resources.lobby_opponent_starts
import zenvinex.composeapp.generated.resources.lobby_players_waiting
import zenvinex.composeapp.generated.resources.lobby_private_code
import zenvinex.composeapp.generated.resources.lobby_private_match
import zenvinex.composeapp.generated.resources.lobby_private_waiting
import zenvinex.composeapp.generated.resources.lobby_rejoin
import zenvinex.composeapp.generated.resources.lobby_rejoin_message
import zenvinex.composeapp.generated.resources.lobby_rejoin_title
import zenvinex.composeapp.generated.resources.lobby_search
import zenvinex.composeapp.generated.resources.lobby_searching
import zenvinex.composeapp.generated.resources.lobby_select_friend
import zenvinex.composeapp.generated.resources.lobby_title
import zenvinex.composeapp.generated.resources.lobby_waiting_opponent
import zenvinex.composeapp.generated.resources.lobby_waiting_opponent_choice
import zenvinex.composeapp.generated.resources.lobby_you_start

/** The game types offered online, as the server names them. */
internal val OnlineGameTypes = listOf("ZENVINEX", "CLASSIC", "ALLER_RETOUR")

/**
 * Colour of the "challenge sent" confirmation line in LobbyScreen.
 */
private val SuccessGreen = Color(0xFF2E7D32)

/**
 * Online duel lobby. Before searching, a duel still running is offered again (rejoin, or forfeit
 * then search); the search then starts with [selectedGameTypes]. A confirmed match or private game
 * opens through [onDefierClick], a rejoined duel through [onRejoinDuelClick], a bot game through
 * [onBotGameClick].
 */
@Composable
fun LobbyScreenWithViewModel(
    onDefierClick: (gameId: String, opponentName: String, youStart: Boolean, gameType: String, opponentPhotoUrl: String?) -> Unit,
    onRejoinDuelClick: (gameId: String, opponentName: String, gameType: String) -> Unit,
    onBotGameClick: (gameType: String) -> Unit,
    onBackClick: () -> Unit,
    onFriendsClick: () -> Unit,
    onHistoryClick: () -> Unit,
    selectedGameTypes: List<String>,
    // The friends gate for a friend challenge; false when the gate is shown instead
    canChallengeFriends: () -> Boolean = { true }
) {
    // Without dependencies only the header with its back button is drawn. No view model is built,
    // no effects run and no dialogs can appear.
    val deps = AppDependencies.getOrNull()
    if (deps == null) {
        LobbyHeader(onBackClick)
        return
    }
    // Keyed on deps, so a new dependency set builds a new view model. Both LaunchedEffects and the
    // DisposableEffect below are keyed on it, so they restart with it and the old one gets
    // leave().
    val viewModel = remember(deps) { LobbyViewModel(deps.apiClient, deps.matchmakingClient) }
    val scope = rememberCoroutineScope()
    // Starts as Loading so LobbyScreen shows the "checking duel" spinner instead of the search
    // button until getActiveDuel has answered.
    val activeDuelCheck = remember { mutableStateOf<ActiveDuelCheck>(ActiveDuelCheck.Loading) }
    val isForfeitingDuel = remember { mutableStateOf(false) }
    // Used only to tell which side of a running duel is the opponent; when there is no current
    // player it stays null and the player1 side is taken as the opponent.
    val myId = remember(deps) { deps.authManager.getCurrentPlayer()?.id }
    // The game type picked for a friend challenge, kept while the friend is chosen
    var friendMatchType by remember { mutableStateOf(OnlineGameTypes.first()) }

    // The match events get their own effect because collecting them suspends for as long as the
    // flow runs. The startup steps in the next effect must not wait behind it. Each event opens
    // the game through onDefierClick with the event's id, opponent, first player, type and photo.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { onDefierClick(it.gameId, it.opponentName, it.youStart, it.gameType, it.opponentPhotoUrl) }
    }
    // Order matters: the selected types are set before any search can start. A search is started,
    // or the type dialog is opened, only after the active-duel check has finished. Any result
    // other than Success, including a network error, counts as no duel, so the search still
    // starts. An empty selectedGameTypes opens the dialog in DUEL_MATCH mode instead of searching.
    LaunchedEffect(viewModel) {
        viewModel.setSelectedGameTypes(selectedGameTypes)
        viewModel.loadStats()
        val running = (deps.apiClient.getActiveDuel() as? ApiResult.Success)?.data
        activeDuelCheck.value = running?.let { ActiveDuelCheck.Found(it) } ?: ActiveDuelCheck.NoDuel
        if (running == null) {
            if (selectedGameTypes.isEmpty()) viewModel.showGameTypeDialog(GameTypeDialogMode.DUEL_MATCH) else viewModel.startSearch()
        }
    }
    // Runs when the screen leaves composition or the view model is replaced, so a search or
    // pending match is handed to leave() rather than left running.
    DisposableEffect(viewModel) { onDispose { viewModel.leave() } }

    val state by viewModel.state.collectAsState()
    // isCheckingDuel is true only while the check is still Loading; Found and NoDuel both let the
    // normal lobby content show.
    LobbyScreen(state, viewModel, activeDuelCheck.value is ActiveDuelCheck.Loading, onBackClick, onFriendsClick, onHistoryClick, canChallengeFriends)

    (activeDuelCheck.value as? ActiveDuelCheck.Found)?.game?.let { game ->
        val opponent = (if (game.player1Id == myId) game.player2Username else game.player1Username).orEmpty()
        // The dialog ignores outside taps and back (empty onDismissRequest), so the player must
        // rejoin or forfeit. The opponent name falls back to an empty string when the username is
        // null.
        AlertDialog(
            onDismissRequest = {},
            title = { Text(stringResource(Res.string.lobby_active_duel_title)) },
            text = { Text(stringResource(Res.string.lobby_active_duel_message, opponent, gameTypeLabel(game.gameType))) },
            confirmButton = {
                Button(onClick = { onRejoinDuelClick(game.id, opponent, game.gameType) }, enabled = !isForfeitingDuel.value) {
                    // Both buttons are disabled while isForfeitingDuel is true. The flag is set
                    // before the forfeit coroutine launches, so a second tap cannot start another
                    // forfeit or a rejoin during the call.
                    Text(stringResource(Res.string.lobby_rejoin))
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        isForfeitingDuel.value = true
                        scope.launch { forfeitAndStartSearch(deps, game, viewModel, isForfeitingDuel, activeDuelCheck) }
                    },
                    enabled = !isForfeitingDuel.value
                ) { Text(stringResource(Res.string.lobby_forfeit_and_search)) }
            }
        )
    }

    // mode is read when the dialog is composed, and onSelect acts on that captured mode after
    // hiding the dialog.
    if (state.showGameTypeDialog) {
        val mode = state.gameTypeDialogMode
        GameTypeChoiceDialog(
            title = stringResource(
                when (mode) {
                    // Each mode gets its own title; the list of type buttons is the same three
                    // online types in every mode.
                    GameTypeDialogMode.DUEL_MATCH -> Res.string.lobby_choose_game_type
                    GameTypeDialogMode.FRIENDS_MATCH -> Res.string.home_vs_friend
                    GameTypeDialogMode.BOT_GAME -> Res.string.bot_select_game_mode
                }
            ),
            onDismiss = { viewModel.hideGameTypeDialog() },
            onSelect = { type ->
                viewModel.hideGameTypeDialog()
                when (mode) {
                    // A pick from the duel dialog replaces any earlier selection with that single
                    // type and then searches. For example, picking "CLASSIC" searches for CLASSIC
                    // only.
                    GameTypeDialogMode.DUEL_MATCH -> {
                        viewModel.setSelectedGameTypes(listOf(type))
                        viewModel.startSearch()
                    }
                    // The type is stored before the friends load so that the friend picked later
                    // is challenged with it.
                    GameTypeDialogMode.FRIENDS_MATCH -> {
                        friendMatchType = type
                        viewModel.loadFriends()
                    }
                    // Bot games leave the lobby directly through the callback, without touching
                    // the view model.
                    GameTypeDialogMode.BOT_GAME -> onBotGameClick(type)
                }
            }
        )
    }

    // friendMatchType is "ZENVINEX", the first online type, unless the friends game-type dialog
    // has set another.
    if (state.showFriendSelectionDialog) {
        FriendSelectionDialog(state.friendsList, state.isLoadingFriends, { viewModel.hideFriendSelectionDialog() }) { friend ->
            viewModel.challengeFriend(friend, friendMatchType)
        }
    }

    // The dialog itself shows state.privateMatchError while open; joining stays disabled while
    // state.isJoiningPrivateMatch is true.
    if (state.showJoinCodeDialog) {
        JoinCodeDialog(state.isJoiningPrivateMatch, state.privateMatchError, { viewModel.hideJoinCodeDialog() }) { code ->
            viewModel.joinPrivateMatch(code)
        }
    }

    // Shown while the view model holds a rejoin proposal, and it cannot be dismissed except
    // through its buttons. Accepting answers the view model first and then navigates with the
    // proposal's id, opponent and type. Declining only answers.
    state.rejoinProposal?.let { proposal ->
        AlertDialog(
            onDismissRequest = {},
            title = { Text(stringResource(Res.string.lobby_rejoin_title)) },
            text = {
                Text(stringResource(Res.string.lobby_rejoin_message, proposal.opponentName, gameTypeLabel(proposal.gameType), proposal.recoverySecondsRemaining))
            },
            confirmButton = {
                Button(onClick = {
                    viewModel.answerRejoin(true)
                    onRejoinDuelClick(proposal.gameId, proposal.opponentName, proposal.gameType)
                }) { Text(stringResource(Res.string.lobby_rejoin)) }
            },
            dismissButton = { TextButton(onClick = { viewModel.answerRejoin(false) }) { Text(stringResource(Res.string.decline)) } }
        )
    }
}

/**
 * Back arrow and lobby title in one row, drawn both by the no-dependencies path and at the top of
 * LobbyScreen.
 */
@Composable
private fun LobbyHeader(onBackClick: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBackClick) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(Res.string.back))
        }
        Text(stringResource(Res.string.lobby_title), fontSize = 22.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Draws the scrolling lobby column from a LobbyState snapshot. Button taps go straight to the view
 * model, except the friends and history links, which leave through callbacks.
 */
@Composable
private fun LobbyScreen(
    state: LobbyState,
    viewModel: LobbyViewModel,
    isCheckingDuel: Boolean,
    onBackClick: () -> Unit,
    onFriendsClick: () -> Unit,
    onHistoryClick: () -> Unit,
    canChallengeFriends: () -> Boolean
) {
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The view model's general error and the friend-challenge confirmation sit under the
        // header, each shown only when set.
        LobbyHeader(onBackClick)
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        state.challengeSentTo?.let { Text(stringResource(Res.string.lobby_challenge_sent, it), color = SuccessGreen) }

        val found = state.matchFound
        // Branch order sets precedence: a found match wins even over the duel check, then the
        // check spinner, then a running search, and only then the search button.
        when {
            found != null -> MatchFoundCard(found, state, viewModel)
            isCheckingDuel -> Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                Text(stringResource(Res.string.lobby_checking_duel))
            }
            // While searching, the spinner text carries state.searchTimeElapsed. The searched
            // types are listed joined by " · ", e.g. "Zenvinex · Classic" as produced by
            // gameTypeLabel.
            state.isSearching -> {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                    Text(stringResource(Res.string.lobby_searching, state.searchTimeElapsed))
                }
                Text(state.selectedGameTypes.map { gameTypeLabel(it) }.joinToString(" · "), color = Color.Gray)
                OutlinedButton(onClick = { viewModel.cancelSearch() }, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(Res.string.cancel))
                }
            }
            else -> Button(onClick = { viewModel.startSearch() }, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(Res.string.lobby_search))
            }
        }
        // Waiting-player counts appear in every branch once stats have loaded.
        state.matchmakingStats?.let { WaitingPlayers(it) }

        // The private match section is hidden while a match is found or a search runs, so a
        // private game cannot be set up during matchmaking.
        if (found == null && !state.isSearching) {
            HorizontalDivider()
            Text(stringResource(Res.string.lobby_private_match), fontWeight = FontWeight.Bold)
            // The private match error is shown here only while the join dialog is closed, because
            // the open dialog shows the same text itself.
            state.privateMatchError?.takeIf { !state.showJoinCodeDialog }?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            val code = state.privateMatchCode
            // A created code switches the section to "waiting" with its own cancel. Otherwise
            // create and join are offered, with create disabled while a creation is in progress.
            if (code != null) {
                Text(stringResource(Res.string.lobby_private_code, code), fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text(stringResource(Res.string.lobby_private_waiting))
                OutlinedButton(onClick = { viewModel.cancelPrivateMatch() }) { Text(stringResource(Res.string.cancel)) }
            } else {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = { viewModel.createPrivateMatch() }, enabled = !state.isCreatingPrivateMatch) {
                        Text(stringResource(Res.string.lobby_create_private))
                    }
                    OutlinedButton(onClick = { viewModel.showJoinCodeDialog() }) { Text(stringResource(Res.string.lobby_join_private)) }
                }
            }
        }

        HorizontalDivider()
        // The type dialog opens only when canChallengeFriends() returns true; otherwise this tap
        // does nothing here.
        OutlinedButton(onClick = { if (canChallengeFriends()) viewModel.showGameTypeDialog(GameTypeDialogMode.FRIENDS_MATCH) }, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(Res.string.home_vs_friend))
        }
        OutlinedButton(onClick = { viewModel.showGameTypeDialog(GameTypeDialogMode.BOT_GAME) }, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(Res.string.home_vs_bot))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = onFriendsClick) { Text(stringResource(Res.string.home_friends)) }
            TextButton(onClick = onHistoryClick) { Text(stringResource(Res.string.home_history)) }
        }
    }
}

/**
 * One line per online type in the same order as OnlineGameTypes, each count read from its own
 * MatchmakingStats field.
 */
@Composable
private fun WaitingPlayers(stats: MatchmakingStats) {
    Column {
        listOf("ZENVINEX" to stats.zenvinex, "CLASSIC" to stats.classic, "ALLER_RETOUR" to stats.allerretour).forEach { (type, count) ->
            Text(stringResource(Res.string.lobby_players_waiting, gameTypeLabel(type), count), fontSize = 13.sp, color = Color.Gray)
        }
    }
}

/** The match found: opponent, who starts, the game type (chosen here by the chooser), accept with the countdown, decline. */
@Composable
private fun MatchFoundCard(found: MatchFoundInfo, state: LobbyState, viewModel: LobbyViewModel) {
    // Keyed on found.gameId, so a new match resets the choice to the server's proposed type, while
    // recompositions of the same match keep the player's pick.
    var chosenType by remember(found.gameId) { mutableStateOf(found.gameType) }
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(Res.string.lobby_match_found), fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                PlayerAvatar(PlayerType.Online(found.opponentPhotoUrl), found.opponentName)
                Text(stringResource(Res.string.lobby_opponent, found.opponentName, found.opponentElo), fontWeight = FontWeight.SemiBold)
            }
            Text(stringResource(if (found.youStart) Res.string.lobby_you_start else Res.string.lobby_opponent_starts))
            // Only the chooser, and only before accepting, gets the type chips. Others see either
            // a waiting notice or the match's type. For a non-chooser chosenType stays at
            // found.gameType, so that is what confirmMatch sends.
            if (found.isChooser && !state.matchAccepted) {
                Text(stringResource(Res.string.lobby_choose_game_type))
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    found.availableGameTypes.forEach { type ->
                        FilterChip(selected = type == chosenType, onClick = { chosenType = type }, label = { Text(gameTypeLabel(type)) })
                    }
                }
            } else if (state.waitingForOpponentChoice) {
                // Shown when the view model reports that the other player is still choosing the
                // type.
                Text(stringResource(Res.string.lobby_waiting_opponent_choice))
            } else {
                Text(stringResource(Res.string.lobby_game_type, gameTypeLabel(found.gameType)))
            }
            // After accepting, the accept and decline buttons are replaced by a waiting line, so
            // the match cannot be confirmed twice from here.
            if (state.matchAccepted) {
                Text(stringResource(Res.string.lobby_waiting_opponent), color = Color.Gray)
            } else {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = { viewModel.confirmMatch(chosenType) }) {
                        // The accept label carries state.confirmationCountdown, the seconds
                        // counted down by the view model.
                        Text(stringResource(Res.string.lobby_accept_countdown, state.confirmationCountdown))
                    }
                    OutlinedButton(onClick = { viewModel.declineMatch() }) { Text(stringResource(Res.string.decline)) }
                }
            }
        }
    }
}

/** One button per online game type; picking one closes the dialog through [onSelect]. */
@Composable
internal fun GameTypeChoiceDialog(title: String, onDismiss: () -> Unit, onSelect: (String) -> Unit) {
    // There is no confirm button: each type button is the choice itself, and both the cancel
    // button and an outside tap call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The three types appear in OnlineGameTypes order, and onSelect receives the
                // server name such as "ALLER_RETOUR", not the shown label.
                OnlineGameTypes.forEach { type ->
                    Button(onClick = { onSelect(type) }, modifier = Modifier.fillMaxWidth()) { Text(gameTypeLabel(type)) }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(Res.string.cancel)) } }
    )
}

/**
 * Lists friends as buttons; tapping one passes that FriendEntry to onSelect and leaves closing the
 * dialog to the caller.
 */
@Composable
private fun FriendSelectionDialog(friends: List<FriendEntry>, isLoading: Boolean, onDismiss: () -> Unit, onSelect: (FriendEntry) -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(Res.string.lobby_select_friend)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                when {
                    // The spinner takes precedence, so an empty list only shows the "no friends"
                    // text once loading has finished.
                    isLoading -> CircularProgressIndicator()
                    friends.isEmpty() -> Text(stringResource(Res.string.friends_empty))
                    else -> friends.forEach { friend ->
                        OutlinedButton(onClick = { onSelect(friend) }, modifier = Modifier.fillMaxWidth()) { Text(friend.playerName) }
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(Res.string.cancel)) } }
    )
}

/**
 * Code entry for joining a private match. The typed text lives only while the dialog is composed,
 * so reopening it starts empty.
 */
@Composable
private fun JoinCodeDialog(isJoining: Boolean, error: String?, onDismiss: () -> Unit, onJoin: (String) -> Unit) {
    var code by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(Res.string.lobby_join_code_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The field is single-line. Its value is stored exactly as typed, and that text is
                // what onJoin receives.
                OutlinedTextField(value = code, onValueChange = { code = it }, singleLine = true,
                    label = { Text(stringResource(Res.string.lobby_join_code_title)) })
                // Error text passed in by the caller, shown under the field while the dialog is
                // open.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            Button(onClick = { onJoin(code) }, enabled = code.isNotBlank() && !isJoining) { Text(stringResource(Res.string.lobby_join)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(Res.string.cancel)) } }
    )
}
