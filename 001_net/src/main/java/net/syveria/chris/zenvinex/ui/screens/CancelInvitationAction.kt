package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.FriendEntry
import net.syveria.chris.zenvinex.network.models.GameInvitation

// Cancels the given invitation via cancelGameInvitation
internal fun CancelInvitationAction(
    invitation: GameInvitation,
    scope: CoroutineScope,
    deps: AppDependencies,
    successMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    error: MutableState<String?>,
    friends: MutableState<List<FriendEntry>>,
    pendingRequests: MutableState<List<FriendEntry>>,
    receivedInvitations: MutableState<List<GameInvitation>>,
    sentInvitations: MutableState<List<GameInvitation>>,
): () -> Unit = {
    cancelGameInvitation(
        scope, deps, successMessage, isLoading, error,
        friends, pendingRequests, receivedInvitations, sentInvitations,
        invitation.id
    )
}
