/*
 * Records which friend was picked for a challenge and then opens the game type dialog, so the
 * selection is already set when the dialog shows.
 */
package net.syveria.chris.zenvinex.ui.screens

import net.syveria.chris.zenvinex.network.models.FriendEntry

internal class SelectChallengeFriendClick(
    private val friend: FriendEntry,
    private val selectedFriendForChallenge: androidx.compose.runtime.MutableState<FriendEntry?>,
    private val showGameTypeDialog: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        selectedFriendForChallenge.value = friend
        showGameTypeDialog.value = true
    }
}
