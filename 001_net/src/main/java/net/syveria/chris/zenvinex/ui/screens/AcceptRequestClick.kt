/*
 * Wraps one received friend request as a no-argument click handler, so a list row can be given a
 * ready-made action. Invoking it hands the request's id, the scope, the dependencies and the
 * shared loading, error and list holders to acceptRequest.
 */
package net.syveria.chris.zenvinex.ui.screens

import kotlinx.coroutines.CoroutineScope
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.FriendEntry
import net.syveria.chris.zenvinex.network.models.GameInvitation

internal class AcceptRequestClick(
    private val request: FriendEntry,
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
        // This passes the entry's id rather than its playerId, which RemoveFriendClick uses, so
        // the request is identified by that id.
        acceptRequest(scope, deps, isLoading, error, friends, pendingRequests, receivedInvitations, sentInvitations, request.id)
    }
}
