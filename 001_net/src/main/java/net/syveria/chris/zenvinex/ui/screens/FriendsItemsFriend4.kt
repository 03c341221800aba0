package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.FriendEntry

/**
 * Item content of the friends list: renders one [FriendEntry].
 */
class FriendsItemsFriend4(
    private val items: List<Any?>,
    private val scope: CoroutineScope,
    private val deps: AppDependencies,
    private val selectedFriendForChallenge: MutableState<*>,
    private val showGameTypeDialog: MutableState<*>,
    private val isLoading: MutableState<*>,
    private val error: MutableState<*>,
    private val friends: MutableState<*>,
    private val pendingRequests: MutableState<*>,
    private val receivedInvitations: MutableState<*>,
    private val sentInvitations: MutableState<*>
) {
    @Composable
    fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the item at index is not a FriendEntry.
        val friend = items[index] as FriendEntry
        // Rebuilt only when friend changes; new state holder instances are not picked up.
        val onChallenge = remember(friend) { ChallengeFriendAction(friend, selectedFriendForChallenge, showGameTypeDialog) }
        // Rebuilt only when scope, deps or friend changes, keeping the click handler stable across
        // recompositions.
        val onRemove = remember(scope, deps, friend) { RemoveFriendAction(friend, scope, deps, isLoading, error, friends, pendingRequests, receivedInvitations, sentInvitations) }
        FriendItem(friend.playerName, onChallenge, onRemove)
    }
}
