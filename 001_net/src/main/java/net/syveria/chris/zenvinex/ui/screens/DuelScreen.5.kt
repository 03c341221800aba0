/*
 * Shows three modal dialogs for a duel: an opponent-disconnected notice with a countdown, a
 * request to resume play, and a confirmation before a score is written into a cell. None of them
 * keeps state of its own; every value comes from the caller, and every button hands control back
 * through a callback passed in. Each dialog ignores taps outside it, so a button or the caller
 * removing the dialog from composition are the only ways out. The countdown does not tick by
 * itself; it changes only when the caller recomposes with a new seconds value.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import net.syveria.chris.zenvinex.ui.components.localizedColumnFullNames
import net.syveria.chris.zenvinex.ui.components.localizedRowNames
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.accept
import zenvinex.composeapp.generated.resources.cancel
import zenvinex.composeapp.generated.resources.confirm
import zenvinex.composeapp.generated.resources.confirm_move_title
import zenvinex.composeapp.generated.resources.decline
import zenvinex.composeapp.generated.resources.ok
import zenvinex.composeapp.generated.resources.opponent_disconnected
import zenvinex.composeapp.generated.resources.opponent_disconnected_message
import zenvinex.composeapp.generated.resources.recovery_time_expired
import zenvinex.composeapp.generated.resources.resume_request_message
import zenvinex.composeapp.generated.resources.resume_request_title
import zenvinex.composeapp.generated.resources.time_remaining

/**
 * Displays remaining recovery time while recoveryTimeSeconds is positive, and an expired message
 * otherwise; onDismiss is reachable only in the expired state.
 */
@Composable
fun OpponentDisconnectedDialog(
    opponentName: String,
    recoveryTimeSeconds: Int,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = { /* No se puede cerrar clickeando fuera */ },
        icon = {
            Icon(
                Icons.Default.Warning,
                contentDescription = null,
                tint = Color(0xFFFF9800)
            )
        },
        title = { Text(stringResource(Res.string.opponent_disconnected)) },
        text = {
            Column {
                // The opponent's name is substituted into the localized message as its only format
                // argument.
                Text(
                    stringResource(
                        Res.string.opponent_disconnected_message,
                        opponentName
                    )
                )
                Spacer(modifier = Modifier.height(8.dp))
                // Zero and negative values both take the expired branch, so a countdown that
                // overshoots below zero still shows the expired text.
                if (recoveryTimeSeconds > 0) {
                    // Integer division and remainder split the total; for example 125 seconds
                    // gives 2 minutes and 5 seconds.
                    val minutes = recoveryTimeSeconds / 60
                    val seconds = recoveryTimeSeconds % 60
                    // Minutes are passed before seconds, so the time_remaining string must expect
                    // its arguments in that order.
                    Text(
                        stringResource(Res.string.time_remaining, minutes, seconds),
                        color = Color(0xFFFF9800),
                        fontWeight = FontWeight.Bold
                    )
                } else {
                    // Red marks the expired state, in contrast to the orange used while time
                    // remains.
                    Text(
                        stringResource(Res.string.recovery_time_expired),
                        color = Color(0xFFF44336),
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        },
        confirmButton = {
            // Closing is only offered once the recovery time has run out
            if (recoveryTimeSeconds <= 0) {
                // onDismiss is passed straight through; while time remains there is no button
                // here, so the dialog stays up until the caller stops showing it.
                Button(
                    onClick = onDismiss,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF4CAF50)
                    )
                ) {
                    Text(stringResource(Res.string.ok))
                }
            }
        }
    )
}

/**
 * Asks the player whether to resume the duel with the named opponent, reporting the choice through
 * onAccept or onDecline.
 */
@Composable
fun ResumeRequestDialog(
    opponentName: String,
    onAccept: () -> Unit,
    onDecline: () -> Unit
) {
    // Dismissal outside is ignored, so the player must pick accept or decline before continuing.
    AlertDialog(
        onDismissRequest = { /* No se puede cerrar clickeando fuera */ },
        icon = {
            Icon(
                Icons.Default.Info,
                contentDescription = null,
                tint = Color(0xFF2196F3)
            )
        },
        title = { Text(stringResource(Res.string.resume_request_title)) },
        text = {
            Text(
                stringResource(
                    Res.string.resume_request_message,
                    opponentName
                )
            )
        },
        confirmButton = {
            Button(
                onClick = onAccept,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF4CAF50)
                )
            ) {
                Text(stringResource(Res.string.accept))
            }
        },
        dismissButton = {
            OutlinedButton(
                onClick = onDecline
            ) {
                // Decline uses an outlined button so the accept action stands out as the primary
                // choice.
                Text(stringResource(Res.string.decline))
            }
        }
    )
}

/**
 * Asks the player to confirm writing the score into the chosen cell.
 */
@Composable
fun ConfirmMoveDialog(
    row: Int,
    col: Int,
    score: Int,
    onConfirm: () -> Unit,
    onCancel: () -> Unit
) {
    // row and col are forwarded unchanged, together with the localized row and column name lists
    // and the score, to ConfirmMoveDialogContent, which builds the dialog body.
    AlertDialog(
        onDismissRequest = { /* No se puede cerrar clickeando fuera */ },
        icon = {
            Icon(
                Icons.Default.Info,
                contentDescription = null,
                tint = Color(0xFF2196F3)
            )
        },
        title = { Text(stringResource(Res.string.confirm_move_title)) },
        text = {
            ConfirmMoveDialogContent(localizedRowNames(), row, localizedColumnFullNames(), col, score)
        },
        confirmButton = {
            Button(
                onClick = onConfirm,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF4CAF50)
                )
            ) {
                Text(stringResource(Res.string.confirm))
            }
        },
        dismissButton = {
            OutlinedButton(
                onClick = onCancel
            ) {
                // Cancel only calls onCancel; nothing is written here, so undoing the pending move
                // is left to the caller.
                Text(stringResource(Res.string.cancel))
            }
        }
    )
}
