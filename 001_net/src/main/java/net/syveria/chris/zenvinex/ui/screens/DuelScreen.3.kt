/*
 * Renders the duel screen from a DuelState and a set of callbacks, keeping only UI-local state of
 * its own: a snackbar host and the flags for the forfeit and game-over dialogs. It works out the
 * avatar type for each side and the dice total for whoever is on turn, then passes these into
 * DuelScreenContent inside a Scaffold. The forfeit flag is shared by reference, so the content,
 * the dialog and its buttons all read and write the same value. Each snackbar message is dismissed
 * after about a second and then reported through onSnackbarDismiss.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.syveria.chris.zenvinex.network.ApiClient
import net.syveria.chris.zenvinex.ui.components.DiceRollAnimationState
import net.syveria.chris.zenvinex.ui.components.PlayerType

@Composable
fun DuelScreen(
    state: DuelState,
    onRoll: () -> Unit,
    onToggleDie: (Int) -> Unit,
    onCellClick: (Int, Int) -> Unit,
    onCellLongClick: (Int, Int) -> Unit,
    onPause: () -> Unit = {},
    onForfeit: () -> Unit,
    onBack: () -> Unit,
    rollAnimationState: DiceRollAnimationState = DiceRollAnimationState(),
    diceColor: String? = null,
    snackbarMessage: String? = null,
    onSnackbarDismiss: () -> Unit = {},
    celebrationState: CelebrationState? = null,
    onCelebrationDismiss: () -> Unit = {},
    moveConfirmationEnabled: Boolean = true,
    scoreId: String? = null,
    apiClient: ApiClient? = null,
    showAnalysis: Boolean = true,
    modifier: Modifier = Modifier
) {
    val snackbarHostState = remember { SnackbarHostState() }
    val showForfeitDialog = remember { mutableStateOf(false) }
    // Starts true and is remembered, so once anything sets it false it stays false for as long as
    // this composition lives.
    val showGameOverDialog = remember { mutableStateOf(true) }

    // Show the message briefly, then dismiss it and notify the caller.
    LaunchedEffect(snackbarMessage) {
        // The effect restarts whenever the message changes, which cancels a pending delay; a null
        // message shows nothing.
        if (snackbarMessage != null) {
            // showSnackbar suspends until the snackbar goes away, so it runs in a child coroutine
            // to let the one-second delay run alongside it.
            launch {
                snackbarHostState.showSnackbar(
                    message = snackbarMessage,
                    duration = SnackbarDuration.Short
                )
            }
            delay(1000)
            // Cuts the Short duration off after one second; the safe call covers a snackbar that
            // is already gone.
            snackbarHostState.currentSnackbarData?.dismiss()
            onSnackbarDismiss()
        }
    }

    if (showForfeitDialog.value) {
        AlertDialog(
            onDismissRequest = { showForfeitDialog.value = false },
            confirmButton = { ForfeitButton(onForfeit, showForfeitDialog) },
            dismissButton = { CancelForfeitButton(showForfeitDialog) },
            title = { Text("Forfeit Game?") },
            text = { Text("Are you sure you want to forfeit? The game will end immediately.") }
        )
    }

    val playerType = if (state.playerPhotoUrl != null) PlayerType.Online(state.playerPhotoUrl) else PlayerType.Local
    // The bot check comes first, so a bot game gives Bot(botLevel) even when an opponent photo URL
    // is set.
    val opponentType = when {
        state.isVsBot -> PlayerType.Bot(state.botLevel)
        state.opponentPhotoUrl != null -> PlayerType.Online(state.opponentPhotoUrl)
        else -> PlayerType.Local
    }
    val currentDice = if (state.isPlayerTurn) state.playerDice else state.opponentDice
    // Only positive values count, so dice [3, 0, 5, 0, 6] give a sum of 14.
    val diceSum = currentDice.filter { it > 0 }.sum()

    Scaffold(
        modifier = modifier.fillMaxSize(),
        snackbarHost = { DuelSnackbarHost(snackbarHostState) }
    ) { paddingValues ->
        DuelScreenContent(
            state = state,
            playerType = playerType,
            opponentType = opponentType,
            diceSum = diceSum,
            onPause = onPause,
            scoreId = scoreId,
            apiClient = apiClient,
            showAnalysis = showAnalysis,
            celebrationState = celebrationState,
            onCelebrationDismiss = onCelebrationDismiss,
            showForfeitDialog = showForfeitDialog,
            onCellClick = onCellClick,
            onCellLongClick = onCellLongClick,
            rollAnimationState = rollAnimationState,
            diceColor = diceColor,
            onRoll = onRoll,
            onToggleDie = onToggleDie,
            showGameOverDialog = showGameOverDialog,
            paddingValues = paddingValues
        )
    }
}
