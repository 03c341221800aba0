package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import net.syveria.chris.zenvinex.database.models.GameMode
import net.syveria.chris.zenvinex.ui.components.localizedColumnFullNames
import net.syveria.chris.zenvinex.ui.screens.duel.DuelContainerCallbacks
import net.syveria.chris.zenvinex.ui.screens.duel.GenericDuelContainer
import net.syveria.chris.zenvinex.ui.screens.duel.ZenviNexDuelEngine
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.button_cancel
import zenvinex.composeapp.generated.resources.button_ok
import zenvinex.composeapp.generated.resources.game_pause
import zenvinex.composeapp.generated.resources.game_paused
import zenvinex.composeapp.generated.resources.game_paused_by_opponent
import zenvinex.composeapp.generated.resources.game_paused_by_you
import zenvinex.composeapp.generated.resources.game_resume
import zenvinex.composeapp.generated.resources.pause_confirm_message
import zenvinex.composeapp.generated.resources.zenvinex_defeat_result
import zenvinex.composeapp.generated.resources.zenvinex_defeat_title
import zenvinex.composeapp.generated.resources.zenvinex_draw_result
import zenvinex.composeapp.generated.resources.zenvinex_draw_title
import zenvinex.composeapp.generated.resources.zenvinex_victory_result
import zenvinex.composeapp.generated.resources.zenvinex_victory_title
import zenvinex.composeapp.generated.resources.zenvinex_waiting_resume_response

@Composable
fun DuelScreenEntry(
    gameId: String? = "bot",
    botLevel: Int = 2,
    opponentName: String? = "Bot${botLevel + 1}",
    opponentPhotoUrl: String? = null,
    youStart: Boolean = true,
    resumeSessionId: String? = null,
    backendType: String? = null,
    diceColor: String? = null,
    onBack: () -> Unit,
) {
    // The engine is remembered across recompositions, but the column-name call below runs again on
    // every recomposition.
    val engine = remember { ZenviNexDuelEngine() }
    // Show full localized column names instead of abbreviations
    engine.setLocalizedColumnNames(localizedColumnFullNames())
    GenericDuelContainer(
        engine = engine,
        gameMode = GameMode.ZENVINEX,
        gameId = gameId,
        botLevel = botLevel,
        opponentName = opponentName,
        opponentPhotoUrl = opponentPhotoUrl,
        youStart = youStart,
        resumeSessionId = resumeSessionId,
        backendType = backendType,
        diceColor = diceColor,
        onBack = onBack,
    ) { callbacks ->
        data class PendingMove(val row: Int, val col: Int, val score: Int)

        var showForfeitDialog by remember { mutableStateOf(false) }
        var showGameOverDialog by remember { mutableStateOf(false) }
        var pendingMove by remember { mutableStateOf<PendingMove?>(null) }

// =========================================================================
// DIALOGS
// =========================================================================

// Get ZenviNex state reference for dialog logic
        val wxState = callbacks.state

// --- Pause request dialog ---
        if (wxState.showPauseDialog) {
            // Cancel only clears showPauseDialog on a copy of the current state. Confirm leaves
            // every flag change to onPauseRequested.
            PauseRequestDialog(
                pausesRemaining = wxState.pausesRemaining,
                onConfirm = { callbacks.onPauseRequested() },
                onCancel = { callbacks.updateState(wxState.copy(showPauseDialog = false)) },
            )
        }

// --- Waiting for pause response dialog ---
        if (wxState.waitingForPauseResponse) {
            WaitingForResponseDialog(onCancel = { callbacks.onCancelPauseRequest() })
        }

// --- Game paused dialog ---
        if (wxState.gamePaused) {
            // OK only clears gamePaused locally. Resuming goes through onRequestResume.
            GamePausedDialog(
                opponentName = wxState.pausedByName,
                pausedByUid = wxState.pausedByUid,
                usesOnlineBackend = callbacks.usesOnlineBackend,
                onDismiss = { callbacks.updateState(wxState.copy(gamePaused = false)) },
                onRequestResume = { callbacks.onRequestResume() },
            )
        }

// --- Resume request dialog (received) ---
        if (wxState.resumeRequestedByOpponent) {
            ResumeRequestDialog(onResume = { callbacks.onResumeRequested() })
        }

// --- Waiting for resume response dialog ---
        if (wxState.waitingForResumeResponse) {
            // This reuses the pause waiting dialog with a resume-specific message.
            WaitingForResponseDialog(
                message = Res.string.zenvinex_waiting_resume_response,
                onCancel = { callbacks.onCancelResumeRequest() },
            )
        }

// --- Forfeit confirmation dialog ---
        if (showForfeitDialog) {
            // Both buttons clear the flag. Confirm clears it before calling onForfeit.
            ForfeitConfirmDialog(
                opponentName = callbacks.opponentName,
                opponentIsBot = callbacks.opponentIsBot,
                gameMode = GameMode.ZENVINEX,
                onConfirm = {
                    showForfeitDialog = false
                    callbacks.onForfeit()
                },
                onCancel = { showForfeitDialog = false },
            )
        }

// --- Game over dialog ---
        if (wxState.isGameOver && showGameOverDialog &&
            wxState.resultType != DuelResultType.CLOSED && !wxState.showResolutionScreen
        ) {
            // The dialog needs all four conditions: the game is over, the local flag is set, the
            // result is not CLOSED, and no resolution screen is showing.
            val isDraw = wxState.resultType == DuelResultType.DRAW
            val playerScore = getTotalScore(wxState.playerGrid)
            val botScore = getTotalScore(wxState.botGrid)

            GameOverDialog(
                isDraw = isDraw,
                playerWon = wxState.playerWon,
                titleVictory = Res.string.zenvinex_victory_title,
                titleDefeat = Res.string.zenvinex_defeat_title,
                titleDraw = Res.string.zenvinex_draw_title,
                messageContent = {
                    if (isDraw) {
                        // A draw fills only the first placeholder, with the player's total.
                        val fmt = stringResource(Res.string.zenvinex_draw_result)
                        Text(
                            text = fmt.replace("%1\$s", "$playerScore"),
                        )
                    } else {
                        val fmt = if (wxState.playerWon) {
                            stringResource(Res.string.zenvinex_victory_result)
                        } else {
                            stringResource(Res.string.zenvinex_defeat_result)
                        }
                        // Placeholders are replaced by hand. For example, "%1$s vs %2$s" with
                        // totals 312 and 298 becomes "312 vs 298".
                        Text(
                            text = fmt
                                .replace("%1\$s", "$playerScore")
                                .replace("%2\$s", "$botScore"),
                        )
                    }
                },
                onDismiss = { showGameOverDialog = false },
            )
        }
    }
}

// =========================================================================
// HELPER FUNCTIONS
// =========================================================================

/** Places a validated score and updates state accordingly. */
private fun placeValidatedScore(
    state: DuelState,
    callbacks: DuelContainerCallbacks<DuelState>,
    row: Int,
    col: Int,
    score: Int,
) {
    val grid = state.playerGrid

    // Detect remarkable scores
    detectRemarkableScoreZenviNex(row, score)
    // placeScore returns a new grid, so grid still holds the values from before this move.
    val newGrid = placeScore(grid, row, col, score)

    // Column bonus before and after placing
    val oldBonus = grid.cellScores[col + 42]
    val newBonus = newGrid.cellScores[col + 42]

    val newRound = state.moveCount + 1
    // The game ends on the move that takes the count past 140. For example, moveCount 139 becomes
    // 140 and play continues, but 140 becomes 141 and the game is over.
    val gameOver = newRound > 140

    // This clears canPlay and resets the five dice, their held flags and rollCount, so the next
    // turn starts with no roll.
    callbacks.updateState(
        state.copy(
            playerGrid = newGrid,
            playerTotalScore = getTotalScore(newGrid),
            moveCount = newRound,
            isGameOver = gameOver,
            canPlay = false,
            dice = IntArray(5),
            heldDice = BooleanArray(5),
            rollCount = 0,
        ),
    )

    // This is reported only after the local state holds the new grid, with the same row, col and
    // score that were placed.
    callbacks.onPlayerMove(row, col, score)
}

// =========================================================================
// DIALOG HELPERS
// =========================================================================

/** Dialog: pause request confirmation. */
@Composable
fun PauseRequestDialog(
    pausesRemaining: Int,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    // pausesRemaining is passed as the format argument of the confirmation message.
    AlertDialog(
        onDismissRequest = onCancel,
        title = { Text(stringResource(Res.string.game_pause)) },
        text = { Text(stringResource(Res.string.pause_confirm_message, pausesRemaining)) },
        confirmButton = {
            Button(
                onClick = onConfirm,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF9800)),
            ) { Text(stringResource(Res.string.game_pause)) }
        },
        dismissButton = {
            OutlinedButton(onClick = onCancel) {
                Text(stringResource(Res.string.button_cancel))
            }
        },
    )
}

/** Dialog: game is paused. */
@Composable
private fun GamePausedDialog(
    opponentName: String,
    pausedByUid: String?,
    usesOnlineBackend: Boolean,
    onDismiss: () -> Unit,
    onRequestResume: () -> Unit,
) {
    // pausedByMe is false when the backend is not online, when no one is signed in, or when the
    // uid differs. So offline games never show the resume button.
    val pausedByMe = usesOnlineBackend && AuthModule.isSignedIn && pausedByUid == AuthModule.currentUid
    // The empty onDismissRequest keeps the dialog open on outside taps or back. Only the OK button
    // closes it.
    AlertDialog(
        onDismissRequest = {},
        title = { Text(stringResource(Res.string.game_paused)) },
        confirmButton = {
            // Only the player who paused can ask to resume
            if (pausedByMe) {
                Button(
                    onClick = onRequestResume,
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50)),
                ) { Text(stringResource(Res.string.game_resume)) }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(Res.string.button_ok))
            }
        },
        text = {
            val bodyText = if (pausedByMe) {
                stringResource(Res.string.game_paused_by_you)
            } else {
                // This text is also shown offline or when signed out, because pausedByMe is then
                // false there.
                stringResource(Res.string.game_paused_by_opponent, opponentName)
            }
            Text(bodyText)
        },
    )
}
