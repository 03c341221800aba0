/*
 * Renders one friends-list row: it casts the entry at the given index to FriendEntry and passes
 * its player name and two remembered click handlers to FriendItem. The challenge handler gets the
 * selection and dialog-flag holders, and the remove handler gets the loading, error and list
 * holders.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.FriendEntry
import net.syveria.chris.zenvinex.network.models.GameInvitation

/**
 * Item content of the friends list: renders one [FriendEntry].
 */
class FriendListItem(
    private val items: List<Any?>,
    private val scope: CoroutineScope,
    private val deps: AppDependencies,
    private val selectedFriendForChallenge: MutableState<FriendEntry?>,
    private val showGameTypeDialog: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val friends: MutableState<List<FriendEntry>>,
    private val pendingRequests: MutableState<List<FriendEntry>>,
    private val receivedInvitations: MutableState<List<GameInvitation>>,
    private val sentInvitations: MutableState<List<GameInvitation>>
) {
    @Composable
    fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items, and the element there must be a FriendEntry, or the
        // cast throws ClassCastException.
        val friend = items[index] as FriendEntry
        // Keyed only on friend, so swapping the selection or dialog holders alone keeps the old
        // handler.
        val onChallenge = remember(friend) { SelectChallengeFriendClick(friend, selectedFriendForChallenge, showGameTypeDialog) }
        // Rebuilt only when scope, deps or friend changes. The other state holders are not keys.
        val onRemove = remember(scope, deps, friend) { RemoveFriendClick(friend, scope, deps, isLoading, error, friends, pendingRequests, receivedInvitations, sentInvitations) }
        FriendItem(friend.playerName, onChallenge, onRemove)
    }
}
