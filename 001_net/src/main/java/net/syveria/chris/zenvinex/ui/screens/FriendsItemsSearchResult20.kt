package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.PlayerSearchResult

/**
 * Item content of the player search results list: renders one [PlayerSearchResult].
 */
class FriendsItemsSearchResult20(
    private val items: List<Any?>,
    private val scope: CoroutineScope,
    private val deps: AppDependencies,
    private val successMessage: MutableState<*>,
    private val searchResults: MutableState<*>,
    private val error: MutableState<*>,
    private val selectedFriendForChallenge: MutableState<*>,
    private val showGameTypeDialog: MutableState<*>,
    private val isLoading: MutableState<*>,
    private val friends: MutableState<*>,
    private val pendingRequests: MutableState<*>,
    private val receivedInvitations: MutableState<*>,
    private val sentInvitations: MutableState<*>
) {
    @Composable
    fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the item at index is not a PlayerSearchResult.
        val result = items[index] as PlayerSearchResult

        // Rebuilt only when scope, deps or result changes; a new instance of a state holder is not
        // picked up until then.
        val onSearch = remember(scope, deps, result) { SearchPlayerAction(result, scope, deps, successMessage, searchResults, error) }
        val onChallenge = remember(result) { ChallengePlayerAction(result, selectedFriendForChallenge, showGameTypeDialog) }
        // Remembered without keys, so the same instances are kept across recompositions.
        val onNoOp1 = remember { noOpAction1 }
        val onNoOp2 = remember { noOpAction2 }
        // Shares the friend-list state holders with the friends list, so a sent request can update
        // them.
        val onAddFriend = remember(scope, deps, result) { SendFriendRequestAction(result, scope, deps, isLoading, error, friends, pendingRequests, receivedInvitations, sentInvitations) }
        SearchResultItem(result, onSearch, onChallenge, onNoOp1, onNoOp2, onAddFriend)
    }
}
