/*
 * Asks the API for an invite link of the given type and passes the returned URL to
 * ShareManager.shareText, then reloads data through loadAllData using the shared holders. On
 * failure it shows the localized error message instead. isCreatingLink is cleared on each of the
 * three branches, so a caller can set it before the call and rely on it being reset afterward.
 */
package net.syveria.chris.zenvinex.ui.screens

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.FriendEntry
import net.syveria.chris.zenvinex.network.models.GameInvitation
import net.syveria.chris.zenvinex.platform.ShareManager
import net.syveria.chris.zenvinex.ui.localized

internal suspend fun createInviteLinkAndShare(
    deps: AppDependencies?,
    type: String,
    shareTitle: String,
    scope: CoroutineScope,
    isLoading: androidx.compose.runtime.MutableState<Boolean>,
    error: androidx.compose.runtime.MutableState<String?>,
    friends: androidx.compose.runtime.MutableState<List<FriendEntry>>,
    pendingRequests: androidx.compose.runtime.MutableState<List<FriendEntry>>,
    receivedInvitations: androidx.compose.runtime.MutableState<List<GameInvitation>>,
    sentInvitations: androidx.compose.runtime.MutableState<List<GameInvitation>>,
    isCreatingLink: androidx.compose.runtime.MutableState<Boolean>
) {
    // With no dependencies there is nothing to call, so only the busy flag is reset.
    if (deps == null) {
        isCreatingLink.value = false
        return
    }
    val result = deps.apiClient.createInviteLink(type)
    when (result) {
        is ApiResult.Success -> {
            ShareManager.shareText(shareTitle, result.data.inviteUrl)
            loadAllData(scope, deps, isLoading, error, friends, pendingRequests, receivedInvitations, sentInvitations)
            isCreatingLink.value = false
        }
        is ApiResult.Error -> {
            val errorMessage = result.localized()
            error.value = errorMessage
            // Keep the error visible for three seconds, then clear it.
            delay(3000)
            error.value = null
            // The flag is reset after the delay, so it stays set while the error is visible.
            isCreatingLink.value = false
        }
    }
}
