/*
 * Renders one pending friend request row inside a lazy list. It builds an accept handler and a
 * decline handler and passes them, with the request's player name, to PendingRequestItem. Both
 * handlers get the same coroutine scope, dependencies and state holders, so either action can
 * change the loading, error, friend, request and invitation states.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.FriendEntry
import net.syveria.chris.zenvinex.network.models.GameInvitation

/**
 * Shows one pending friend request. Throws if index is outside items. Both actions are handed the
 * request (its id) and every shared state holder.
 */
@Composable
internal fun LazyItemScope.FriendsScreenItem(
    index: Int,
    items: List<FriendEntry>,
    scope: CoroutineScope,
    deps: AppDependencies,
    isLoading: MutableState<Boolean>,
    error: MutableState<String?>,
    friends: MutableState<List<FriendEntry>>,
    pendingRequests: MutableState<List<FriendEntry>>,
    receivedInvitations: MutableState<List<GameInvitation>>,
    sentInvitations: MutableState<List<GameInvitation>>,
) {
    val request = items[index]
    // The arguments are positional: the displayed name, then the accept handler, then the decline
    // handler.
    PendingRequestItem(
        request.playerName,
        AcceptRequestClick(request, scope, deps, isLoading, error, friends, pendingRequests, receivedInvitations, sentInvitations),
        DeclineRequestClick(request, scope, deps, isLoading, error, friends, pendingRequests, receivedInvitations, sentInvitations)
    )
}
