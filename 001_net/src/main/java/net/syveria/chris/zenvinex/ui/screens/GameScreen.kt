package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.syveria.chris.zenvinex.network.ApiClient
import net.syveria.chris.zenvinex.ui.components.DiceRollAnimationState
import net.syveria.chris.zenvinex.ui.components.ZenviNexGameOverDialog

private val STATUS_BAR_PADDING = 0.dp
private val NAVIGATION_BAR_PADDING = 4.dp

/**
 * The primary screen for playing a ZenviNex game.
 * Orchestrates the roll area and the score grid.
 *
 * @param state The current state of the game.
 * @param modifier The modifier to be applied to the screen.
 * @param showGameOverDialog Whether to show the game over dialog.
 * @param isTrainingMode Whether the game is in training mode.
 * @param rollAnimationState State of the roll animation.
 * @param diceColor The chosen color for the 3D dice.
 * @param celebrationState State for the celebration effect on line completion.
 * @param snackbarMessage The message to display in a Snackbar.
 * @param onRoll Callback for when the roll button is clicked.
 * @param onDiceClick Callback for when a die is clicked.
 * @param onCellClick Callback for when a score cell is left-clicked.
 * @param onCellRightClick Callback for when a score cell is right-clicked.
 * @param onCellDoubleClick Callback for when a score cell is double-clicked.
 * @param onForfeit Callback for forfeiting the game (not used by this screen).
 * @param onBack Callback for when a back navigation is requested.
 * @param onGameOverDismiss Callback for when the user closes the game over dialog.
 * @param onCelebrationDismiss Callback for when the celebration animation finishes.
 * @param onSnackbarDismiss Callback for when the snackbar is dismissed.
 * @param scoreId The database ID of the game score, for server analysis.
 * @param apiClient The API client for server analysis.
 * @param showAnalysis Whether to show the server analysis button.
 */
@Composable
fun GameScreen(
    state: GameScreenState,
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
    onCellRightClick: (Int, Int) -> Unit = { _, _ -> },
    onCellDoubleClick: (Int, Int) -> Unit = { _, _ -> },
    onForfeit: () -> Unit = {},
    onBack: () -> Unit = {},
    onGameOverDismiss: () -> Unit = onBack,
    onCelebrationDismiss: () -> Unit = {},
    onSnackbarDismiss: () -> Unit = {},
    scoreId: String? = null,
    apiClient: ApiClient? = null,
    showAnalysis: Boolean = true
) {
    // The host is remembered so a snackbar in progress survives recomposition.
    val snackbarHostState = remember { SnackbarHostState() }

    // The effect restarts only when the message value changes, so posting the same non-null text
    // again does nothing. A new message cancels this block, including the child coroutine showing
    // the old snackbar, and onSnackbarDismiss is then not called for the old one.
    LaunchedEffect(snackbarMessage) {
        if (snackbarMessage != null) {
            // showSnackbar suspends until the snackbar is dismissed, so it runs in a child
            // coroutine. That lets the delay below run alongside it and cut the display to one
            // second instead of the host's default duration.
            launch {
                snackbarHostState.showSnackbar(snackbarMessage)
            }
            delay(1000) // 1 second duration
            // The dismiss is issued before the callback, so the caller is told only once the
            // snackbar is already closing.
            snackbarHostState.currentSnackbarData?.dismiss()
            onSnackbarDismiss()
        }
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        snackbarHost = {
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier.padding(top = 48.dp, start = 48.dp, end = 48.dp)
            ) {
                // Only the message text is rendered, and no action button is shown.
                Snackbar {
                    Text(text = it.visuals.message)
                }
            }
        },
        content = { paddingValues ->
            GameScreen(
                state = state,
                isTrainingMode = isTrainingMode,
                rollAnimationState = rollAnimationState,
                celebrationState = celebrationState,
                onCelebrationDismiss = onCelebrationDismiss,
                onBack = onBack,
                diceColor = diceColor,
                contentPadding = paddingValues,
                onRoll = onRoll,
                onDiceClick = onDiceClick,
                onCellClick = onCellClick,
                onCellRightClick = onCellRightClick,
                onCellDoubleClick = onCellDoubleClick
            )
        }
    )

    // The dialog comes after the Scaffold so it is composed over the board. It needs both the
    // game-over state and showGameOverDialog.
    if (state.isGameOver && showGameOverDialog) {
        // Row 18, columns 1 to 5, feed the dialog's per-column scores, and column 0 is not read. A
        // null score counts as 0. The grid must have at least 19 rows and 6 columns, or this
        // indexing throws.
        val score1 = state.scoreGrid.cells[18][1].score ?: 0
        val score2 = state.scoreGrid.cells[18][2].score ?: 0
        val score3 = state.scoreGrid.cells[18][3].score ?: 0
        val score4 = state.scoreGrid.cells[18][4].score ?: 0
        val score5 = state.scoreGrid.cells[18][5].score ?: 0
        ZenviNexGameOverDialog(
            finalScore = state.totalScore,
            columnScores = listOf(score1, score2, score3, score4, score5),
            playerName = state.playerName,
            scoreId = scoreId,
            apiClient = apiClient,
            showAnalysis = showAnalysis,
            onDismiss = onGameOverDismiss
        )
    }
}

/**
 * The private overload takes no modifier and sizes itself to fill the Scaffold content.
 */
@Suppress("ModifierMissing")
@Composable
private fun GameScreen(
    state: GameScreenState,
    isTrainingMode: Boolean,
    rollAnimationState: DiceRollAnimationState?,
    celebrationState: CelebrationState?,
    onCelebrationDismiss: () -> Unit,
    onBack: () -> Unit,
    diceColor: String?,
    onRoll: () -> Unit,
    onDiceClick: (Int) -> Unit,
    onCellClick: (Int, Int) -> Unit,
    onCellRightClick: (Int, Int) -> Unit,
    onCellDoubleClick: (Int, Int) -> Unit,
    contentPadding: PaddingValues,
) {
    // Predictions and training mode reach nested components through composition locals rather than
    // parameters.
    CompositionLocalProvider(
        LocalPredictions provides state.predictions,
        LocalTrainingMode provides isTrainingMode
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        top = contentPadding.calculateTopPadding() + STATUS_BAR_PADDING,
                        bottom = contentPadding.calculateBottomPadding().coerceAtLeast(NAVIGATION_BAR_PADDING)
                    )
                    .padding(horizontal = 2.dp)
                    .semantics {
                        contentDescription = "Yams dice game board"
                    },
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Header with navigation and score
                GameHeader(
                    state = state,
                    onBack = onBack
                )

                Box(modifier = Modifier.fillMaxWidth()) {
                    // The celebration is the first child of the Box, so the dice and grid are
                    // drawn over it. matchParentSize sizes it to the column without letting it
                    // change the Box's size.
                    if (celebrationState != null) {
                        ZenviNexCelebrationAnimation(
                            columns = celebrationState.columns,
                            rows = celebrationState.rows,
                            grid = state.scoreGrid, // Pass the entire grid
                            onAnimationEnd = onCelebrationDismiss,
                            modifier = Modifier.matchParentSize()
                        )
                    }

                    Column {
                        // Dice area
                        DiceArea(
                            state = state,
                            rollAnimationState = rollAnimationState,
                            diceColor = diceColor,
                            onRoll = onRoll,
                            onDiceClick = onDiceClick
                        )

                        // Score grid
                        ScoreGrid(
                            grid = state.scoreGrid,
                            players = state.players,
                            currentPlayerIndex = state.currentPlayerIndex,
                            currentPlayerName = state.playerName,
                            rowSubtotals = state.rowSubtotals,
                            columnTotals = state.columnTotals,
                            rowTotals = state.rowTotals,
                            onCellClick = onCellClick,
                            onCellRightClick = onCellRightClick,
                            onCellDoubleClick = onCellDoubleClick,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
            }
        }
    }
}
