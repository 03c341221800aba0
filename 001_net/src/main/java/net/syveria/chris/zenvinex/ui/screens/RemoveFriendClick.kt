/*
 * Binds one friend entry to a no-argument click handler. Invoking it calls removeFriend with the
 * scope, the dependencies, the loading and error flags and the four list holders the screen
 * shares.
 */
package net.syveria.chris.zenvinex.ui.screens

import kotlinx.coroutines.CoroutineScope
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.FriendEntry
import net.syveria.chris.zenvinex.network.models.GameInvitation

internal class RemoveFriendClick(
    private val friend: FriendEntry,
    private val scope: CoroutineScope,
    private val deps: AppDependencies,
    private val isLoading: androidx.compose.runtime.MutableState<Boolean>,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val friends: androidx.compose.runtime.MutableState<List<FriendEntry>>,
    private val pendingRequests: androidx.compose.runtime.MutableState<List<FriendEntry>>,
    private val receivedInvitations: androidx.compose.runtime.MutableState<List<GameInvitation>>,
    private val sentInvitations: androidx.compose.runtime.MutableState<List<GameInvitation>>
) : () -> Unit {
    override fun invoke() {
        // The request and invitation handlers pass the entry's id, but this handler passes the
        // friend's playerId, so removeFriend receives the player's identifier instead.
        removeFriend(scope, deps, isLoading, error, friends, pendingRequests, receivedInvitations, sentInvitations, friend.playerId)
    }
}
