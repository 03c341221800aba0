package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.PlayerSearchResult

// Sends a friend request to the given player via sendFriendRequest
internal fun SendFriendRequestAction(
    player: PlayerSearchResult,
    scope: CoroutineScope,
    deps: AppDependencies,
    successMessage: MutableState<String?>,
    searchResults: MutableState<List<PlayerSearchResult>>,
    error: MutableState<String?>,
): () -> Unit = {
    sendFriendRequest(
        scope,
        deps,
        successMessage,
        searchResults,
        error,
        player.playerId
    )
}
