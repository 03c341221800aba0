/*
 * Provides the entry composable for a ZenviNex duel, a helper that commits a player's scored move,
 * and a pause confirmation dialog. DuelScreenEntry keeps one engine, gives it full localized
 * column names and hands everything to GenericDuelContainer. The container supplies
 * DuelContainerCallbacks to the content lambda. placeValidatedScore uses those callbacks to write
 * the new DuelState first and then report the move.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import net.syveria.chris.zenvinex.database.models.GameMode
import net.syveria.chris.zenvinex.ui.components.localizedColumnFullNames
import net.syveria.chris.zenvinex.ui.screens.duel.DuelContainerCallbacks
import net.syveria.chris.zenvinex.ui.screens.duel.GenericDuelContainer
import net.syveria.chris.zenvinex.ui.screens.duel.ZenviNexDuelEngine
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.button_cancel
import zenvinex.composeapp.generated.resources.game_pause
import zenvinex.composeapp.generated.resources.pause_confirm_message

/**
 * The opponentName default is derived from botLevel, so the default level 2 gives "Bot3".
 */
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
    // remember keeps the same engine across recompositions, so the duel's engine state is not
    // rebuilt on every redraw.
    val engine = remember { ZenviNexDuelEngine() }
    // Show full localized column names instead of abbreviations
    engine.setLocalizedColumnNames(localizedColumnFullNames())
    // The trailing lambda draws the screen body with the callbacks the container provides, and
    // passes diceColor on to it as well.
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
        DuelScreenEntryContent(callbacks, diceColor)
    }
}

// =========================================================================
// HELPER FUNCTIONS
// =========================================================================

/** Places a validated score and updates state accordingly. */
internal fun placeValidatedScore(
    state: DuelState,
    callbacks: DuelContainerCallbacks<DuelState>,
    row: Int,
    col: Int,
    score: Int,
) {
    val grid = state.playerGrid

    // The caller must have validated the score already, because this helper places it without any
    // checks.
    val newGrid = grid.placeScore(row, col, score)

    val newRound = state.moveCount + 1
    // The game ends once the incremented count goes above 140. A moveCount of 139 becomes 140 and
    // play continues, while 140 becomes 141 and sets isGameOver.
    val gameOver = newRound > 140

    // This hands the turn over and resets the five dice, their kept flags and the roll count, so
    // the next turn starts with no roll.
    callbacks.updateState(
        state.copy(
            playerGrid = newGrid,
            playerScore = newGrid.getTotalScore(),
            moveCount = newRound,
            isGameOver = gameOver,
            isPlayerTurn = false,
            playerDice = IntArray(5),
            playerKeptDice = BooleanArray(5),
            playerRollCount = 0,
        ),
    )

    // The move is reported only after updateState has submitted the new grid, score and turn
    // hand-over.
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
    // Tapping outside the dialog calls onCancel, the same as the cancel button. pausesRemaining is
    // passed into the message text.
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
