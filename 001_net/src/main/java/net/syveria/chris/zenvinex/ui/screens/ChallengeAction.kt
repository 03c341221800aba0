package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.runtime.MutableState

import net.syveria.chris.zenvinex.network.models.FriendEntry
import net.syveria.chris.zenvinex.network.models.PlayerSearchResult

// Selects the player for a challenge and opens the game type dialog
internal fun ChallengeAction(
    player: PlayerSearchResult,
    selectedFriendForChallenge: MutableState<FriendEntry?>,
    showGameTypeDialog: MutableState<Boolean>,
): () -> Unit = {
    selectedFriendForChallenge.value = FriendEntry(
        playerId = player.playerId,
        playerName = player.username
    )
    showGameTypeDialog.value = true
}
