/*
 * Shows a prompt that lets the player resume one saved game or start a new one.
 * SingleRecoveryDialog first builds three strings from the SavedGameSummary: a type label, the
 * move progress from localizedProgress and the age from localizedElapsedTime. It then places them
 * in a Material3 AlertDialog. The caller decides every outcome through three callbacks: the green
 * confirm button runs onRecover, the outlined button runs onNewGame, and a dismiss request runs
 * onDismiss.
 */
package net.syveria.chris.zenvinex.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.time.Clock
import net.syveria.chris.zenvinex.database.models.SavedGameSummary
import net.syveria.chris.zenvinex.database.models.SavedGameType
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.game_aller_retour
import zenvinex.composeapp.generated.resources.recovery_elapsed_days
import zenvinex.composeapp.generated.resources.recovery_elapsed_hours
import zenvinex.composeapp.generated.resources.recovery_elapsed_minutes
import zenvinex.composeapp.generated.resources.recovery_elapsed_now
import zenvinex.composeapp.generated.resources.recovery_game_in_progress
import zenvinex.composeapp.generated.resources.recovery_move_progress
import zenvinex.composeapp.generated.resources.recovery_new_game_button
import zenvinex.composeapp.generated.resources.recovery_recover_button
import zenvinex.composeapp.generated.resources.recovery_title

/**
 * Returns a localized version of the elapsed time since the game was saved.
 */
@Composable
fun localizedElapsedTime(updatedAt: Long): String {
    // The clock is read during composition, so the age text only changes when the dialog
    // recomposes; updatedAt must also be in epoch milliseconds for the subtraction to make sense.
    val now = Clock.System.now().toEpochMilliseconds()
    val elapsedMs = now - updatedAt
    // Each unit comes from integer division of the one before, so values truncate: 7,380,000 ms
    // gives 123 minutes, 2 hours and 0 days. An updatedAt in the future gives a negative
    // difference, so every unit is zero or less.
    val minutes = elapsedMs / (60 * 1000)
    val hours = minutes / 60
    val days = hours / 24

    // Branches run from largest to smallest unit, so only the biggest nonzero unit is shown. The
    // 123-minute example reads as 2 hours, and anything under one minute, or negative, reads as
    // now.
    return when {
        days > 0 -> stringResource(Res.string.recovery_elapsed_days, days)
        hours > 0 -> stringResource(Res.string.recovery_elapsed_hours, hours)
        minutes > 0 -> stringResource(Res.string.recovery_elapsed_minutes, minutes)
        else -> stringResource(Res.string.recovery_elapsed_now)
    }
}

/**
 * Returns a localized version of the move progress string.
 */
@Composable
fun localizedProgress(currentMove: Int, totalMoves: Int): String {
    return stringResource(Res.string.recovery_move_progress, currentMove, totalMoves)
}

/**
 * Offers to recover a single saved game or to start a new one.
 */
@Composable
fun SingleRecoveryDialog(
    game: SavedGameSummary,
    onRecover: () -> Unit,
    onNewGame: () -> Unit,
    onDismiss: () -> Unit
) {
    // The when covers every SavedGameType, so a new enum value will not compile until it gets a
    // label here; only ALLER_RETOUR is localized, and the other two names are fixed text.
    val gameTypeName = when (game.gameType) {
        SavedGameType.ZENVINEX -> "zenviNex"
        SavedGameType.CLASSIC -> "Classic"
        SavedGameType.ALLER_RETOUR -> stringResource(Res.string.game_aller_retour)
    }
    val progressText = localizedProgress(game.currentMove, game.totalMoves)
    val elapsedText = localizedElapsedTime(game.updatedAt)
    // onDismiss is kept apart from onNewGame, so a back press or a tap outside the dialog does not
    // start a new game.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { 
            Button(
                onClick = onRecover, 
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50))
            ) {
                Text(stringResource(Res.string.recovery_recover_button))
            }
        },
        dismissButton = { 
            OutlinedButton(onClick = onNewGame) {
                Text(stringResource(Res.string.recovery_new_game_button))
            }
        },
        title = {
            Text(stringResource(Res.string.recovery_title), style = TextStyle(fontWeight = FontWeight.Bold))
        },
        text = {
            Column {
                Text(stringResource(Res.string.recovery_game_in_progress, gameTypeName))
                Spacer(Modifier.height(8.dp))
                // Joins the progress text and previewScore with a fixed pts suffix that does not
                // come from string resources.
                Text(
                    text = "$progressText - ${game.previewScore} pts",
                    fontWeight = FontWeight.Medium
                )
                Text(
                    text = elapsedText,
                    color = Color.Gray,
                    fontSize = 12.sp
                )
            }
        }
    )
}
