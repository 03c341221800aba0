/*
 * Three Compose alert dialogs for a duel screen: a countdown shown while the opponent is
 * disconnected, a prompt to accept or decline the opponent's resume request, and a confirmation
 * before a score is written into a chosen cell. Each dialog builds its title here and hands its
 * body text and buttons to helper composables, passing the caller's callbacks straight through.
 * None of them holds state, so the caller decides when each one appears and recomposes it with new
 * values, such as the remaining seconds.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.syveria.chris.zenvinex.ui.components.localizedColumnFullNames
import net.syveria.chris.zenvinex.ui.components.localizedRowNames

/**
 * Dialog shown while the opponent is disconnected, with the remaining recovery time
 */
@Composable
fun OpponentDisconnectedDialog(
    opponentName: String,
    recoveryTimeSeconds: Int,
    onDismiss: () -> Unit
) {
    // Splits the countdown into whole minutes and leftover seconds; for example, 125 seconds gives
    // 2 and 5.
    val minutes = recoveryTimeSeconds / 60
    val seconds = recoveryTimeSeconds % 60

    // onDismissRequest is an empty lambda, so tapping outside the dialog or pressing back does not
    // close it, and onDismiss is wired only into the confirm button helper.
    AlertDialog(
        onDismissRequest = { },
        title = {
            Text(localizedString(Res.string.opponent_disconnected))
        },
        text = {
            Column {
                Text(
                    "$opponentName ${localizedString(Res.string.left_game)}",
                    style = MaterialTheme.typography.bodyLarge
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    localizedString(Res.string.waiting_for_reconnection),
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(modifier = Modifier.height(8.dp))
                // Each part is zero-padded to two digits, so 125 seconds shows as 02:05, while
                // 6000 seconds or more gives a three-digit minute field.
                val timeFormat = "%02d:%02d".format(minutes, seconds)
                Text(
                    "${localizedString(Res.string.recovery_time_remaining)}: $timeFormat",
                    style = MaterialTheme.typography.headlineMedium
                )
                Spacer(modifier = Modifier.height(8.dp))
                // The helper receives the raw seconds as well as the split minutes and seconds.
                opponentDisconnectedDialogText(opponentName, recoveryTimeSeconds, minutes, seconds)
            }
        },
        confirmButton = {
            opponentDisconnectedDialogButton(recoveryTimeSeconds, onDismiss)
        }
    )
}

/**
 * Dialog for when opponent requests to resume the game
 */
@Composable
fun ResumeRequestDialog(
    opponentName: String,
    onAccept: () -> Unit,
    onDecline: () -> Unit
) {
    // The empty dismiss handler keeps the dialog open until the player picks accept or decline.
    AlertDialog(
        onDismissRequest = { },
        title = {
            Text(localizedString(Res.string.resume_request_title))
        },
        text = {
            Column {
                resumeRequestDialogText(opponentName)
            }
        },
        confirmButton = {
            resumeRequestDialogAccept(onAccept)
        },
        dismissButton = {
            resumeRequestDialogDecline(onDecline)
        }
    )
}

/**
 * Asks the player to confirm writing the score into the chosen cell
 */
@Composable
fun ConfirmMoveDialog(
    row: Int,
    col: Int,
    score: Int,
    onConfirm: () -> Unit,
    onCancel: () -> Unit
) {
    // The localized name lists are passed to the helper together with the row and col indices, so
    // it can label the chosen cell.
    val columnNames = localizedColumnFullNames()
    val rowNames = localizedRowNames()
    // Unlike the other two dialogs, dismissing this one counts as a cancel and calls onCancel.
    AlertDialog(
        onDismissRequest = onCancel,
        title = { Text(localizedString(Res.string.confirm_move_title)) },
        text = {
            Column(modifier = Modifier.padding(vertical = 8.dp)) {
                confirmMoveDialogText(rowNames, row, columnNames, col, score)
            }
        },
        confirmButton = {
            confirmMoveDialogConfirm(onConfirm)
        },
        dismissButton = {
            confirmMoveDialogCancel(onCancel)
        }
    )
}
