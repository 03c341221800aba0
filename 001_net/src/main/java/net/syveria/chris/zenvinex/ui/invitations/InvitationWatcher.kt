/*
 * Watches for game invitations outside the friends screen and reacts by showing a dialog or
 * joining a duel. There are two sources. A collector of in-app "invite accepted" events joins the
 * duel at once. A polling loop, which never runs on Android, asks the API for received and sent
 * invitations. The loop and the dialog share the pending invitation, the dialog flag and two sets
 * of already-handled ids, so each invitation is acted on once. The loop waits while the dialog is
 * open, and the dialog's buttons clear that state.
 */
package net.syveria.chris.zenvinex.ui.invitations

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.syveria.chris.zenvinex.network.ApiClient
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.GameInvitation
import net.syveria.chris.zenvinex.network.models.Player
import net.syveria.chris.zenvinex.notifications.InAppNotificationEvent
import net.syveria.chris.zenvinex.platform.Platform
import net.syveria.chris.zenvinex.ui.DuelInfo
import net.syveria.chris.zenvinex.ui.gameTypeLabel
import net.syveria.chris.zenvinex.util.isDebugBuild
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.invitation_accept
import zenvinex.composeapp.generated.resources.invitation_decline
import zenvinex.composeapp.generated.resources.invitation_received_message
import zenvinex.composeapp.generated.resources.invitation_received_title

/**
 * Fallback opponent name used when an in-app event carries an empty friend name.
 */
private const val UNKNOWN_OPPONENT = "Adversaire"

/**
 * Surveille les invitations reçues et acceptées hors de l'écran Mes amis,
 * ainsi que les événements in-app d'acceptation d'invitation.
 */
@Composable
fun InvitationWatcher(
    apiClient: ApiClient?,
    currentPlayer: Player?,
    isFriendsScreenVisible: Boolean,
    onJoinDuel: (DuelInfo) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Ids already surfaced as a dialog; sets are replaced, never mutated, so each change is a new
    // state value.
    var notifiedReceivedIds by remember { mutableStateOf(setOf<String>()) }
    // Ids of sent invitations already turned into a joinDuel call.
    var notifiedAcceptedIds by remember { mutableStateOf(setOf<String>()) }

    var pendingInvitation by remember { mutableStateOf<GameInvitation?>(null) }
    var showInvitationDialog by remember { mutableStateOf(false) }

    // The effects below run for a long time, so they read these wrappers to see the latest
    // parameter values without restarting.
    val friendsScreenVisible by rememberUpdatedState(isFriendsScreenVisible)
    val joinDuel by rememberUpdatedState(onJoinDuel)

    // Closes the dialog and forgets its invitation; declining goes through here too and sends
    // nothing to the API.
    fun dismiss() {
        showInvitationDialog = false
        pendingInvitation = null
    }

    // Keyed on Unit, so this collector starts once and lives as long as the composable stays in
    // composition.
    LaunchedEffect(Unit) {
        InAppNotificationEvent.gameInviteAccepted.collect { event ->
            if (isDebugBuild()) {
                println("[InAppEvent] GAME_INVITE_ACCEPTED reçu: gameId=${event.gameId}, friend=${event.friendName}")
            }
            // Game type is uppercased, e.g. "classic" becomes "CLASSIC"; the other arguments are
            // passed as they stand.
            joinDuel(
                DuelInfo(
                    event.gameId,
                    event.friendName.ifEmpty { UNKNOWN_OPPONENT },
                    true,
                    event.gameType.uppercase(),
                    event.opponentPhotoUrl,
                    "FRIENDS"
                )
            )
        }
    }

    // Restarts the loop whenever the client or the player changes, and does nothing while either
    // is null.
    LaunchedEffect(apiClient, currentPlayer) {
        if (apiClient == null || currentPlayer == null) return@LaunchedEffect
        // Polling and its dialog are skipped on Android.
        if (Platform.isAndroid) return@LaunchedEffect

        var delayMs = POLL_BASE_MS

        // Runs until the effect is cancelled; delay and the suspending API calls are where
        // cancellation takes effect.
        while (true) {
            delay(delayMs)

            // L'écran Mes amis gère lui-même les invitations : on repart sur le délai initial
            if (friendsScreenVisible) {
                // The delay is reset so that leaving the friends screen resumes polling at the
                // base rate.
                delayMs = POLL_BASE_MS
                continue
            }

            // Une invitation est déjà affichée : on attend sans modifier le délai
            if (showInvitationDialog) continue

            // Tells nextPollDelay whether this round produced anything, so the interval can follow
            // activity.
            var hadInvitation = false

            // An error is ignored and the round goes on to sent invitations.
            when (val receivedResult = apiClient.getReceivedInvitations()) {
                is ApiResult.Success -> {
                    val receivedIds = receivedResult.data.map { it.id }
                    notifiedReceivedIds = pruneNotified(notifiedReceivedIds, receivedIds)
                    // At most one received invitation is shown per round.
                    val newInvitation = invitationANotifier(receivedResult.data, notifiedReceivedIds)
                    if (newInvitation != null) {
                        pendingInvitation = newInvitation
                        // The id is recorded before the user answers; later rounds hand this set
                        // to invitationANotifier.
                        notifiedReceivedIds = notifiedReceivedIds + newInvitation.id
                        showInvitationDialog = true
                        hadInvitation = true
                    }
                }
                is ApiResult.Error -> Unit
            }

            when (val sentResult = apiClient.getSentInvitations()) {
                is ApiResult.Success -> {
                    val sentIds = sentResult.data.map { it.id }
                    notifiedAcceptedIds = pruneNotified(notifiedAcceptedIds, sentIds)
                    val acceptedInvitation = acceptationARejoindre(sentResult.data, notifiedAcceptedIds)
                    val gameId = acceptedInvitation?.gameId
                    // An acceptance without a gameId is neither joined nor recorded, so later
                    // rounds see it again.
                    if (acceptedInvitation != null && gameId != null) {
                        // The id is recorded before the getGame call, so a failure there still
                        // doesn't cause a second join.
                        notifiedAcceptedIds = notifiedAcceptedIds + acceptedInvitation.id
                        val gameResult = apiClient.getGame(gameId)
                        // The player starts if the game's current turn is theirs; if fetching the
                        // game fails, this defaults to true.
                        val youStart = when (gameResult) {
                            is ApiResult.Success -> gameResult.data.currentTurn == currentPlayer.id
                            is ApiResult.Error -> true
                        }
                        joinDuel(duelDepuisInvitationEnvoyee(acceptedInvitation, youStart))
                        hadInvitation = true
                    }
                }
                is ApiResult.Error -> Unit
            }

            delayMs = nextPollDelay(delayMs, hadInvitation)
        }
    }

    // Copied into a local so the lambdas below see a stable non-null value.
    val currentInvitation = pendingInvitation
    if (!Platform.isAndroid && showInvitationDialog && currentInvitation != null) {
        AlertDialog(
            onDismissRequest = ::dismiss,
            title = { Text(stringResource(Res.string.invitation_received_title)) },
            text = {
                Column {
                    Text(
                        stringResource(
                            Res.string.invitation_received_message,
                            currentInvitation.fromPlayerName,
                            gameTypeLabel(currentInvitation.gameType)
                        )
                    )
                }
            },
            confirmButton = {
                Button(onClick = {
                    dismiss()
                    scope.launch {
                        // A null client makes the whole expression null, which is handled by the
                        // null branch.
                        when (val result = apiClient?.acceptInvitation(currentInvitation.id)) {
                            is ApiResult.Success -> {
                                joinDuel(
                                    duelDepuisInvitationRecue(
                                        currentInvitation,
                                        result.data.id,
                                        result.data.currentTurn == currentPlayer?.id,
                                    )
                                )
                            }
                            is ApiResult.Error -> {
                                if (isDebugBuild()) println("[Invitations] Acceptation refusée: ${result.message}")
                            }
                            null -> {
                                if (isDebugBuild()) println("[Invitations] Client API absent, acceptation impossible")
                            }
                        }
                    }
                }) {
                    Text(stringResource(Res.string.invitation_accept))
                }
            },
            dismissButton = {
                TextButton(onClick = ::dismiss) {
                    Text(stringResource(Res.string.invitation_decline))
                }
            }
        )
    }
}
