/*
 * Builds a click handler that removes a search result's player as a friend. It passes that
 * player's id to removeFriend, together with the scope, the dependencies and the loading, error,
 * friend, request and invitation states.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.FriendEntry
import net.syveria.chris.zenvinex.network.models.GameInvitation
import net.syveria.chris.zenvinex.network.models.PlayerSearchResult

/**
 * Nothing runs until the returned lambda is invoked, and each invocation calls removeFriend again.
 */
internal fun RemoveFriendAction(
    player: PlayerSearchResult,
    scope: CoroutineScope,
    deps: AppDependencies,
    isLoading: MutableState<Boolean>,
    error: MutableState<String?>,
    friends: MutableState<List<FriendEntry>>,
    pendingRequests: MutableState<List<FriendEntry>>,
    receivedInvitations: MutableState<List<GameInvitation>>,
    sentInvitations: MutableState<List<GameInvitation>>,
): () -> Unit = {
    removeFriend(
        scope, deps, isLoading, error,
        friends, pendingRequests, receivedInvitations, sentInvitations,
        player.playerId
    )
}
