/*
 * Composable pieces of the duel screen: the body of a move-confirmation dialog, the forfeit and
 * resume buttons of the forfeit dialog, a snackbar host, and the player's score grid. Both forfeit
 * buttons share one MutableState flag and close the dialog by setting it to false. The grid wraps
 * every cell callback so that input is dropped unless it is the player's turn.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import net.syveria.chris.zenvinex.ui.components.ScoreGrid
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.abandon
import zenvinex.composeapp.generated.resources.confirm_move_dialog_message
import zenvinex.composeapp.generated.resources.resume

@Composable
internal fun ConfirmMoveDialogContent(
    rowNames: List<String>,
    row: Int,
    columnNames: List<String>,
    col: Int,
    score: Int
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(stringResource(Res.string.confirm_move_dialog_message))
        Spacer(Modifier.height(8.dp))
        // An out-of-range index falls back to the raw number, so row 12 with only 10 row names
        // shows "12" instead of a name.
        Text(
            "${rowNames.getOrNull(row) ?: row} - ${columnNames.getOrNull(col) ?: col} : $score pts",
            color = Color(0xFFFF9800),
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
internal fun ForfeitButton(onForfeit: () -> Unit, showForfeitDialog: MutableState<Boolean>) {
    // Clears the shared flag before the callback runs, so the dialog is closed whatever onForfeit
    // does next.
    TextButton(onClick = {
        showForfeitDialog.value = false
        onForfeit()
    }) { Text(stringResource(Res.string.abandon), color = Color(0xFFEF4444)) }
}

@Composable
internal fun CancelForfeitButton(showForfeitDialog: MutableState<Boolean>) {
    // Resume only hides the dialog and calls nothing else.
    TextButton(onClick = { showForfeitDialog.value = false }) { Text(stringResource(Res.string.resume)) }
}

@Composable
internal fun DuelSnackbarHost(snackbarHostState: SnackbarHostState) {
    SnackbarHost(hostState = snackbarHostState)
}

@Composable
internal fun PlayerScoreGrid(state: DuelState, onCellClick: (Int, Int) -> Unit, onCellLongClick: (Int, Int) -> Unit) {
    // Grid state is rebuilt from the player's grid, the current dice and the roll count on each
    // recomposition.
    val scoreGridState = state.playerGrid.toScoreGridState(state.playerDice, state.playerRollCount)
    val isMyTurn = state.isPlayerTurn
    // Keying remember on isMyTurn rebuilds the lambda when the turn changes; otherwise it would
    // keep the turn value it first captured.
    val gridOnClick = remember(isMyTurn, onCellClick) {
        { row: Int, col: Int ->
            if (isMyTurn) onCellClick(row, col)
        }
    }
    // Selection is only forwarded for column 5
    val gridOnCellSelect = remember(isMyTurn, onCellClick) {
        { row: Int, col: Int ->
            if (isMyTurn && col == 5) onCellClick(row, col)
        }
    }
    // The long-click handler is passed to ScoreGrid as its double-click callback.
    val gridOnLongClick = remember(isMyTurn, onCellLongClick) {
        { row: Int, col: Int ->
            if (isMyTurn) onCellLongClick(row, col)
        }
    }
    ScoreGrid(
        state = scoreGridState,
        rollCount = state.playerRollCount,
        onCellClick = gridOnClick,
        onCellAnnounce = gridOnCellSelect,
        onCellDoubleClick = gridOnLongClick
    )
}
