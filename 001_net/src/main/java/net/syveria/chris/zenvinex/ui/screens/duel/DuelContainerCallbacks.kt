package net.syveria.chris.zenvinex.ui.screens.duel

import net.syveria.chris.zenvinex.network.ApiClient
import net.syveria.chris.zenvinex.ui.components.DiceRollAnimationState
import net.syveria.chris.zenvinex.ui.screens.CelebrationState

/**
 * Groups all callbacks, dialog state, and dependencies for a duel container.
 */
class DuelContainerCallbacks<S>(
    // Core game state & logic
    val state: S,
    val updateState: (S) -> Unit,
    val onRoll: () -> Unit,
    val onToggleDie: (Int) -> Unit,
    val onPlayerMove: (Int, Int, Int) -> Unit,
    val onForfeit: () -> Unit,
    val onBack: () -> Unit,
    val onPause: () -> Unit,
    val onRequestResume: () -> Unit,
    val onAcceptResume: () -> Unit,
    val onDeclineResume: () -> Unit,
    
    // UI state & dialog triggers
    val snackbarMessage: String?,
    val onSnackbarDismiss: () -> Unit,
    val celebrationState: CelebrationState?,
    val onCelebrationDismiss: () -> Unit,
    val rollAnimationState: DiceRollAnimationState,
    val isOnlineGame: Boolean,
    val playerId: String,
    val playerName: String,
    
    // Dialog states
    val showPauseRequestDialog: Boolean,
    val onShowPauseRequestDialog: (Boolean) -> Unit,
    val showGamePausedDialog: Boolean,
    val onShowGamePausedDialog: (Boolean) -> Unit,
    val showResumeRequestDialog: Boolean,
    val showOpponentDisconnectedDialog: Boolean,
    val onShowOpponentDisconnectedDialog: (Boolean) -> Unit,
    val opponentRecoveryTimeRemaining: Int,
    
    // Config & dependencies
    val moveConfirmationEnabled: Boolean,
    val scoreId: String?,
    val apiClient: ApiClient?,
    val showAnalysis: Boolean
)
