/*
 * Turns a received game invitation into a no-argument click handler. Invoking it calls
 * declineGameInvitation with the invitation's id, the scope and dependencies, the loading and
 * error flags, and all four list holders the screen shares: friends, pending requests, and
 * received and sent invitations.
 */
package net.syveria.chris.zenvinex.ui.screens

import kotlinx.coroutines.CoroutineScope
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.FriendEntry
import net.syveria.chris.zenvinex.network.models.GameInvitation

internal class DeclineGameInvitationClick(
    private val invitation: GameInvitation,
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
        // Only the invitation's id is forwarded, and no other field of the entry is read.
        declineGameInvitation(scope, deps, isLoading, error, friends, pendingRequests, receivedInvitations, sentInvitations, invitation.id)
    }
}
