package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.syveria.chris.zenvinex.network.ApiClient
import net.syveria.chris.zenvinex.ui.components.ClassicGameOverDialog
import net.syveria.chris.zenvinex.ui.components.DiceRollAnimationState

@Composable
fun ClassicGameScreen(
    state: ClassicGameScreenState,
    modifier: Modifier = Modifier,
    showGameOverDialog: Boolean = true,
    // Whether we're in training mode
    isTrainingMode: Boolean = false,
    // Roll animation state
    rollAnimationState: DiceRollAnimationState? = DiceRollAnimationState(),
    // Current dice color scheme
    diceColor: String? = null,
    // Celebration state (null = no celebration)
    celebrationState: CelebrationState? = null,
    // Snackbar message (null = no message, non-null = show snackbar)
    snackbarMessage: String? = null,
    // Dice roll callback
    onRoll: () -> Unit = {},
    // Dice and cell click callbacks
    onDiceClick: (Int) -> Unit = { },
    onLeftCellClick: (Int) -> Unit = { },
    onRightCellClick: (Int) -> Unit = { },
    // Back callback
    onBack: () -> Unit = {},
    // Game over dialog callback
    onGameOverDismiss: () -> Unit = onBack,
    // Celebration dismiss callback
    onCelebrationDismiss: () -> Unit = {},
    // Snackbar dismiss callback
    onSnackbarDismiss: () -> Unit = {},
    // Score ID (optional)
    scoreId: String? = null,
    // API client (optional)
    apiClient: ApiClient? = null,
    // Whether results analysis is enabled
    showAnalysis: Boolean = true,
) {
    // Handle snackbar messages
    val snackbarHostState = remember { SnackbarHostState() }

    // Show snackbar when message changes, then dismiss it after one second
    LaunchedEffect(
        key1 = snackbarMessage,
        block =
            {
                if (snackbarMessage != null) {
                    // showSnackbar suspends until the snackbar is dismissed, so it runs in a child
                    // coroutine while this block goes on to the timed dismissal.
                    launch {
                        snackbarHostState.showSnackbar(
                            snackbarMessage
                        )
                    }
                    // Changing snackbarMessage before this second ends cancels this block and its
                    // child, so only the newest message gets the timed dismissal.
                    delay(1000)
                    // Dismissing resumes the suspended showSnackbar call, which ends the child
                    // coroutine.
                    snackbarHostState.currentSnackbarData?.dismiss()
                    // The caller is expected to clear the message here; the key must change before
                    // the same text can trigger the effect again.
                    onSnackbarDismiss()
                }
            }
    )

    Scaffold(
        modifier = modifier.fillMaxSize(),
        snackbarHost = { snackbarHostContent(snackbarHostState) },
        content = { paddingValues ->
            screenContent(
                celebrationState,
                onCelebrationDismiss,
                state,
                onBack,
                isTrainingMode,
                rollAnimationState,
                diceColor,
                onRoll,
                onDiceClick,
                onLeftCellClick,
                onRightCellClick,
                paddingValues
            )
        }
    )

    // Show game over dialog if enabled
    if (state.isGameOver && showGameOverDialog) {
        // onGameOverDismiss defaults to onBack, so closing the dialog leaves the screen unless the
        // caller passes another handler.
        ClassicGameOverDialog(
            totalScore = state.totalScore,
            playerName = state.playerName,
            scoreId = scoreId,
            apiClient = apiClient,
            showAnalysis = showAnalysis,
            onDismiss = onGameOverDismiss
        )
    }
}
