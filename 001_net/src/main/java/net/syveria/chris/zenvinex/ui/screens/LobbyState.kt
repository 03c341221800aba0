package net.syveria.chris.zenvinex.ui.screens

import net.syveria.chris.zenvinex.network.models.FriendEntry
import net.syveria.chris.zenvinex.network.models.MatchmakingStats

// ── State ──

data class LobbyState(
    val isSearching: Boolean = false,
    val searchTimeElapsed: Int = 0,
    val matchmakingStats: MatchmakingStats? = null,
    val selectedGameTypes: List<String> = listOf("ZENVINEX"),
    val matchFound: MatchFoundInfo? = null,
    val confirmationCountdown: Int = 30,
    val waitingForOpponentChoice: Boolean = false,
    val isChooser: Boolean = false,
    // This player has accepted the match found and waits for the opponent
    val matchAccepted: Boolean = false,
    val error: String? = null,
    // Name of the friend just challenged, for the confirmation shown
    val challengeSentTo: String? = null,
    val isConnected: Boolean = false,
    // Private match
    val privateMatchCode: String? = null,
    val privateMatchGameId: String? = null,
    val showJoinCodeDialog: Boolean = false,
    val isCreatingPrivateMatch: Boolean = false,
    val isJoiningPrivateMatch: Boolean = false,
    val privateMatchError: String? = null,
    // Game type dialog
    val showGameTypeDialog: Boolean = false,
    val gameTypeDialogMode: GameTypeDialogMode = GameTypeDialogMode.DUEL_MATCH,
    // Friend selection
    val showFriendSelectionDialog: Boolean = false,
    val friendsList: List<FriendEntry> = emptyList(),
    val isLoadingFriends: Boolean = false,
    // Rejoin proposal
    val rejoinProposal: RejoinProposalInfo? = null
)
