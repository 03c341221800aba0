package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.syveria.chris.zenvinex.network.ApiClient
import net.syveria.chris.zenvinex.ui.components.AllerRetourGameOverDialog
import net.syveria.chris.zenvinex.ui.components.DiceRollAnimationState

// The screen's composable entry point: it sets up the snackbar state and its effect,
// lays out the scaffold and shows the game-over dialog when the game has ended.
@Composable
fun AllerRetourGameScreen(
    state: AllerRetourGameScreenState,
    modifier: Modifier = Modifier,
    showGameOverDialog: Boolean = true,
    isTrainingMode: Boolean = false,
    rollAnimationState: DiceRollAnimationState? = DiceRollAnimationState(),
    diceColor: String? = null,
    celebrationState: CelebrationState? = null,
    snackbarMessage: String? = null,
    onRoll: () -> Unit = {},
    onDiceClick: (Int) -> Unit = {},
    onCellClick: (Int, Int) -> Unit = { _, _ -> },
    onBack: () -> Unit = {},
    onGameOverDismiss: () -> Unit = onBack,
    onCelebrationDismiss: () -> Unit = {},
    onSnackbarDismiss: () -> Unit = {},
    scoreId: String? = null,
    apiClient: ApiClient? = null,
    showAnalysis: Boolean = true,
) {
    val snackbarHostState = remember { SnackbarHostState() }

    // Shows the message, then dismisses it after one second
    LaunchedEffect(snackbarMessage) {
        if (snackbarMessage != null) {
            // showSnackbar suspends until the snackbar is dismissed, so it runs in a child
            // coroutine; awaiting it here would hold off the one-second timer. A new message
            // cancels this effect and its child.
            launch {
                snackbarHostState.showSnackbar(snackbarMessage)
            }
            delay(1000)
            // The effect is keyed on the message text, so the same string again would not re-run
            // it. Reporting the dismissal lets the caller clear the message.
            snackbarHostState.currentSnackbarData?.dismiss()
            onSnackbarDismiss()
        }
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { paddingValues ->
        AllerRetourGameContent(celebrationState, onCelebrationDismiss, state, onBack, isTrainingMode, rollAnimationState, diceColor, onRoll, onDiceClick, onCellClick, paddingValues)
    }

    // Game over dialog
    if (state.isGameOver && showGameOverDialog) {
        // Row 18 is read as the totals row, with cells 1 to 3 as the left, middle and right
        // columns. The grid needs at least 19 rows of 4 cells, and an unscored total counts as 0.
        val lastRow = state.scoreGrid.cells[18]
        val leftScore = lastRow[1].score ?: 0
        val middleScore = lastRow[2].score ?: 0
        val rightScore = lastRow[3].score ?: 0

        AllerRetourGameOverDialog(
            totalScore = state.totalScore,
            columnTotals = listOf(leftScore, middleScore, rightScore),
            playerName = state.playerName,
            scoreId = scoreId,
            apiClient = apiClient,
            showAnalysis = showAnalysis,
            onDismiss = onGameOverDismiss,
        )
    }
}
