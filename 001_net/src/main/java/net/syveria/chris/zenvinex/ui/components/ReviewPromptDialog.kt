/*
 * Shows a modal invitation to rate or share the app, with four choices that each hand control
 * straight to a caller-supplied callback. The dialog holds no state of its own, so the caller
 * decides when it appears and must hide it after any choice. Rating and sharing sit stacked in the
 * confirm slot, while "later" and "don't ask again" sit stacked in the dismiss slot.
 */
package net.syveria.chris.zenvinex.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.review_prompt_button_ne_plus_demander
import zenvinex.composeapp.generated.resources.review_prompt_button_noter
import zenvinex.composeapp.generated.resources.review_prompt_button_partager
import zenvinex.composeapp.generated.resources.review_prompt_button_plus_tard
import zenvinex.composeapp.generated.resources.review_prompt_message
import zenvinex.composeapp.generated.resources.review_prompt_title

/**
 * Boîte de dialogue Material3 proposant d'évaluer l'application.
 *
 * Fermer la boîte (clic à l'extérieur, retour) équivaut à [onPlusTard].
 */
@Composable
fun ReviewPromptDialog(
    onNoterClick: () -> Unit,
    onPartagerClick: () -> Unit,
    onPlusTard: () -> Unit,
    onNePlusDemander: () -> Unit,
) {
    // Dismissal by tapping outside or pressing back reuses onPlusTard, so the caller cannot tell
    // it apart from the "later" button; give dismissal its own callback if that distinction is
    // ever needed.
    AlertDialog(
        onDismissRequest = onPlusTard,
        title = { Text(stringResource(Res.string.review_prompt_title)) },
        text = { Text(stringResource(Res.string.review_prompt_message)) },
        confirmButton = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The filled button with a fixed container color makes rating the most prominent
                // action. Clicking it only calls onNoterClick; AlertDialog does not close itself,
                // so the caller must stop showing it.
                Button(
                    onClick = onNoterClick,
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF9800)),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(stringResource(Res.string.review_prompt_button_noter))
                }
                // The outlined style keeps sharing visually secondary to rating, though both span
                // the full width.
                OutlinedButton(
                    onClick = onPartagerClick,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(stringResource(Res.string.review_prompt_button_partager))
                }
            }
        },
        dismissButton = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
            ) {
                TextButton(
                    onClick = onPlusTard,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(stringResource(Res.string.review_prompt_button_plus_tard))
                }
                // This is the only choice that signals a permanent refusal; the dialog itself
                // records nothing.
                TextButton(
                    onClick = onNePlusDemander,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(stringResource(Res.string.review_prompt_button_ne_plus_demander))
                }
            }
        },
    )
}
