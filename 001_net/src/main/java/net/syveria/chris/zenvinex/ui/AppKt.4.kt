/*
 * Three composables make up the parts of a duel game type picker. The content and the confirm
 * button share one MutableState<Set<String>> supplied by the caller, so both must receive the same
 * instance. The content toggles string keys in that set, and the confirm button reads it to decide
 * whether it is enabled and what to send. The dismiss button never touches the set.
 */
package net.syveria.chris.zenvinex.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.dialog_cancel
import zenvinex.composeapp.generated.resources.dialog_confirm
import zenvinex.composeapp.generated.resources.dialog_duel_mode_classic_fa
import zenvinex.composeapp.generated.resources.dialog_duel_mode_duy
import zenvinex.composeapp.generated.resources.dialog_duel_mode_zenvinex
import zenvinex.composeapp.generated.resources.dialog_select_at_least_one_game_mode

/**
 * Confirm button of the duel game types dialog.
 * Only enabled while at least one game type is selected.
 */
@Composable
internal fun DuelGameTypesConfirmButton(
    onConfirm: (List<String>) -> Unit,
    selectedTypes: MutableState<Set<String>>
) {
    // Reading selectedTypes.value here subscribes the button to the shared state, so toggles in
    // the content re-enable or disable it. An empty set disables it, so this button never calls
    // onConfirm with an empty list. The list follows the set's iteration order.
    Button(
        onClick = { onConfirm(selectedTypes.value.toList()) },
        enabled = selectedTypes.value.isNotEmpty(),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color(0xFF4CAF50),
            disabledContainerColor = Color(0xFFCCCCCC)
        )
    ) {
        Text(stringResource(Res.string.dialog_confirm))
    }
}

/**
 * Dismiss button of the duel game types dialog.
 */
@Composable
internal fun DuelGameTypesDismissButton(onDismiss: () -> Unit) {
    // Only onDismiss is called, so any toggles made so far stay in selectedTypes.
    TextButton(onClick = onDismiss) {
        Text(stringResource(Res.string.dialog_cancel))
    }
}

/**
 * Content of the duel game types dialog: one toggle button per game type.
 * A selected type is shown in its own color, an unselected one in gray.
 */
@Composable
internal fun DuelGameTypesContent(selectedTypes: MutableState<Set<String>>) {
    // Items are spaced 12.dp apart and left-aligned. Each toggle button fills the width.
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(Res.string.dialog_select_at_least_one_game_mode),
            fontSize = 14.sp,
            color = Color(0xFF666666),
            modifier = Modifier.padding(bottom = 4.dp)
        )

        // Each click assigns a new set built with minus or plus instead of changing the old one in
        // place, which is what notifies readers of the state. For example, {"CLASSIC"} becomes
        // {"CLASSIC", "ZENVINEX"}, and a second click returns it to {"CLASSIC"}.
        Button(
            onClick = {
                selectedTypes.value = if (selectedTypes.value.contains("ZENVINEX"))
                    selectedTypes.value - "ZENVINEX"
                else
                    selectedTypes.value + "ZENVINEX"
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (selectedTypes.value.contains("ZENVINEX")) Color(0xFFFF9800) else Color.Gray
            )
        ) {
            Text(stringResource(Res.string.dialog_duel_mode_zenvinex))
        }

        // Keys are compared as exact, case-sensitive strings, so a different spelling would be a
        // separate entry in the set.
        Button(
            onClick = {
                selectedTypes.value = if (selectedTypes.value.contains("CLASSIC"))
                    selectedTypes.value - "CLASSIC"
                else
                    selectedTypes.value + "CLASSIC"
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (selectedTypes.value.contains("CLASSIC")) Color(0xFF4CAF50) else Color.Gray
            )
        ) {
            Text(stringResource(Res.string.dialog_duel_mode_classic_fa))
        }

        // Deselecting the only selected type leaves the set empty, which disables the confirm
        // button until another type is picked.
        Button(
            onClick = {
                selectedTypes.value = if (selectedTypes.value.contains("ALLER_RETOUR"))
                    selectedTypes.value - "ALLER_RETOUR"
                else
                    selectedTypes.value + "ALLER_RETOUR"
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (selectedTypes.value.contains("ALLER_RETOUR")) Color(0xFF2196F3) else Color.Gray
            )
        ) {
            Text(stringResource(Res.string.dialog_duel_mode_duy))
        }
    }
}
