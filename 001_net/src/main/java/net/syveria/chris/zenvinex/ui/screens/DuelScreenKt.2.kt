/*
 * Handles taps and long presses on a duel's score grid and shows a confirmation dialog before a
 * move is scored. The handlers read the current DuelState and pass updated copies to the container
 * callbacks. A remembered pendingMove holds a scored move waiting for confirmation.
 * DuelScreenEntryContent builds the handlers, draws DuelScreen and shows ConfirmMoveDialog while
 * pendingMove is non-null.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import net.syveria.chris.zenvinex.ui.components.localizedColumnFullNames
import net.syveria.chris.zenvinex.ui.screens.duel.DuelContainerCallbacks

// Tapping a column 5 cell right after the first roll toggles or moves the announced cell.
private fun cellClickHandler(
    state: DuelState,
    callbacks: DuelContainerCallbacks<DuelState>,
    row: Int, col: Int,
) {
    // Nothing happens on the opponent's turn or before the player's first roll.
    if (!state.isPlayerTurn || state.playerRollCount == 0) return
    if (col == 5 && state.playerRollCount == 1) {
        // Cells use a flat index with six columns per row, so row 2, column 5 gives 17.
        val indice = col + row * 6
        val grid = state.playerGrid
        // Only cells marked playable (1) that have not been played can be announced.
        if (grid.cellJouable[indice] != 1 || grid.cellJouee[indice] == 1) return
        val newGrid =
            when {
                // The first tap announces the cell and sets the lock. Tapping the same cell again
                // clears the lock and resets cellAnn to 0. Tapping any other cell moves the
                // announcement and keeps the lock.
                !grid.annBlock -> grid.copy(annBlock = true, cellAnn = indice)
                grid.cellAnn == indice -> grid.copy(annBlock = false, cellAnn = 0)
                else -> grid.copy(cellAnn = indice)
            }
        callbacks.updateState(state.copy(playerGrid = newGrid))
    }
}

// Long press scores a cell, either directly or through the confirmation dialog.
private fun cellLongClickHandler(
    state: DuelState,
    callbacks: DuelContainerCallbacks<DuelState>,
    pendingMove: MutableState<PendingMove?>,
    row: Int, col: Int,
) {
    if (!state.isPlayerTurn || state.playerRollCount == 0) return
    val grid = state.playerGrid
    val indice = col + row * 6
    if (grid.cellJouable[indice] != 1 || grid.cellJouee[indice] == 1) return
    // Column 0 is never scored by a long press.
    if (col == 0) return
    // While a non-zero announcement is locked, only the announced cell can be scored.
    if (grid.annBlock && grid.cellAnn != 0 && grid.cellAnn != indice) return
    var score = calculatePotentialScore(row, col, state.playerDice, state.playerRollCount, grid)
    // Column 4 pays out only on the first roll. After later rolls the move is still allowed but
    // records 0.
    if (col == 4 && state.playerRollCount > 1) score = 0
    // After the first roll, column 5 scores only on the locked announced cell. Any other column 5
    // cell records 0.
    if (col == 5 && state.playerRollCount > 1 && !(grid.annBlock && grid.cellAnn == indice)) score = 0
    // When confirmation is on, the move waits in pendingMove and is scored only from the dialog.
    if (callbacks.moveConfirmationEnabled) {
        pendingMove.value = PendingMove(row, col, score)
    } else {
        placeValidatedScore(state, callbacks, row, col, score)
    }
}

private fun confirmPendingMove(
    pending: PendingMove,
    state: DuelState,
    callbacks: DuelContainerCallbacks<DuelState>,
    pendingMove: MutableState<PendingMove?>,
) {
    placeValidatedScore(state, callbacks, pending.row, pending.col, pending.score)
    // Clearing the pending move after scoring closes the dialog.
    pendingMove.value = null
}

// Content shown by DuelScreenEntry for the current duel state.
@Composable
internal fun DuelScreenEntryContent(callbacks: DuelContainerCallbacks<DuelState>, diceColor: String?) {
    val state = callbacks.state
    localizedColumnFullNames()
    val pendingMove = remember { mutableStateOf<PendingMove?>(null) }
    val snackbarMessage = callbacks.snackbarMessage
    val onSnackbarDismiss = callbacks.onSnackbarDismiss
    val celebrationState = callbacks.celebrationState
    val onCelebrationDismiss = callbacks.onCelebrationDismiss
    val onRoll = callbacks.onRoll
    val onToggleDie = callbacks.onToggleDie
    val onForfeit = callbacks.onForfeit
    val onBack = callbacks.onBack
    val rollAnimationState = callbacks.rollAnimationState
    val moveConfirmationEnabled = callbacks.moveConfirmationEnabled
    val scoreId = callbacks.scoreId
    val apiClient = callbacks.apiClient
    val showAnalysis = callbacks.showAnalysis
    // The key is the state, so each recomposition captures the latest state. A stale capture would
    // copy an outdated state into updateState.
    val onCellClick = remember(state, callbacks) { { row: Int, col: Int -> cellClickHandler(state, callbacks, row, col) } }
    val onCellLongClick = remember(state, callbacks) { { row: Int, col: Int -> cellLongClickHandler(state, callbacks, pendingMove, row, col) } }
    DuelScreen(
        state = state,
        onRoll = onRoll,
        onToggleDie = onToggleDie,
        onCellClick = onCellClick,
        onCellLongClick = onCellLongClick,
        onPause = callbacks.onPause,
        onForfeit = onForfeit,
        onBack = onBack,
        diceColor = diceColor,
        rollAnimationState = rollAnimationState,
        snackbarMessage = snackbarMessage,
        onSnackbarDismiss = onSnackbarDismiss,
        celebrationState = celebrationState,
        onCelebrationDismiss = onCelebrationDismiss,
        moveConfirmationEnabled = moveConfirmationEnabled,
        scoreId = scoreId,
        apiClient = apiClient,
        showAnalysis = showAnalysis,
    )
    val pending = pendingMove
    val pendingValue = pending.value
    // The dialog stays on screen while a move is pending. Confirm scores the move and cancel
    // discards it.
    if (pendingValue != null) {
        ConfirmMoveDialog(
            row = pendingValue.row,
            col = pendingValue.col,
            score = pendingValue.score,
            onConfirm = remember(state, callbacks, pendingValue) { { confirmPendingMove(pendingValue, state, callbacks, pendingMove) } },
            onCancel = remember { { pendingMove.value = null } },
        )
    }
}
