package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.FriendEntry
import net.syveria.chris.zenvinex.network.models.GameInvitation
import net.syveria.chris.zenvinex.network.models.PlayerSearchResult

/**
 * Item content of the player search results list: renders one [PlayerSearchResult].
 */
class SearchResultListItem(
    private val items: List<Any?>,
    private val scope: CoroutineScope,
    private val deps: AppDependencies,
    private val successMessage: MutableState<String?>,
    private val searchResults: MutableState<List<PlayerSearchResult>>,
    private val error: MutableState<String?>,
    private val selectedFriendForChallenge: MutableState<FriendEntry?>,
    private val showGameTypeDialog: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>,
    private val friends: MutableState<List<FriendEntry>>,
    private val pendingRequests: MutableState<List<FriendEntry>>,
    private val receivedInvitations: MutableState<List<GameInvitation>>,
    private val sentInvitations: MutableState<List<GameInvitation>>
) {
    @Composable
    fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the item at index is not a PlayerSearchResult.
        val result = items[index] as PlayerSearchResult

        // Rebuilt only when scope, deps or result changes; a new instance of a state holder is not
        // picked up until then.
        val onSendRequest = remember(scope, deps, result) { SendFriendRequestAction(result, scope, deps, successMessage, searchResults, error) }
        val onChallenge = remember(result) { ChallengeAction(result, selectedFriendForChallenge, showGameTypeDialog) }
        // Remembered without keys, so the same instances are kept across recompositions. They are
        // the clicks of the disabled "pending" buttons.
        val onPendingSentClick = remember { EmptyClick }
        val onPendingReceivedClick = remember { EmptyClick }
        // Shares the friend-list state holders with the friends list, so a removal can reload
        // them.
        val onRemove = remember(scope, deps, result) { RemoveFriendAction(result, scope, deps, isLoading, error, friends, pendingRequests, receivedInvitations, sentInvitations) }
        SearchResultItem(result, onSendRequest, onChallenge, onPendingSentClick, onPendingReceivedClick, onRemove)
    }
}
