/*
 * Builds the app's root screen and a game-mode picker in Compose. MainScreenNavigation fills the
 * screen with a themed surface and passes its inputs, plus the current URI handler, to
 * appContentBody. The picker pieces share one MutableState<String?>. modeColumn's buttons write a
 * mode string into it through setBotGameModeSelectedType. modeColumn and selectModeButton read it
 * back through botGameModeSelectedType to colour the buttons and to enable confirmation, so both
 * update after each click.
 */
package net.syveria.chris.zenvinex.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.syveria.chris.zenvinex.config.AppConfig
import net.syveria.chris.zenvinex.di.AppDependencies
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.dialog_btn_dismiss
import zenvinex.composeapp.generated.resources.dialog_btn_ok
import zenvinex.composeapp.generated.resources.dialog_select_game_mode
import zenvinex.composeapp.generated.resources.dice_type_aller_retour
import zenvinex.composeapp.generated.resources.dice_type_classic
import zenvinex.composeapp.generated.resources.dice_type_zenvinex

// Full-screen background surface that hosts the app's content.
@Composable
internal fun MainScreenNavigation(
    deps: AppDependencies,
    deepLinkParams: DeepLinkParams?,
    langVersion: MutableState<Int>,
    config: AppConfig
) {
    // LocalUriHandler.current can only be read during composition, so it is resolved here and
    // passed down as an ordinary argument.
    val uriHandler = LocalUriHandler.current
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background
    ) {
        // langVersion is forwarded as the MutableState itself, not its value, so reading it here
        // does not subscribe this function to its changes.
        appContentBody(deps, deepLinkParams, langVersion, uriHandler, config)
    }
}

// Confirms the chosen mode; disabled until a mode has been picked.
@Composable
private fun selectModeButton(
    onSelectMode: (String) -> Unit,
    selectedType: MutableState<String?>
) {
    // The lambda is rebuilt only when onSelectMode changes. It looks up the current mode at click
    // time rather than capturing it, and a null result makes the click do nothing.
    val onClick = remember(onSelectMode) { { val mode = botGameModeSelectedType(selectedType); if (mode != null) onSelectMode(mode) } }
    // The enabled flag uses the same lookup during composition. Before any pick it is null, so the
    // button is disabled and shows the disabled container colour. After Classic is chosen it is
    // "CLASSIC", so the button is enabled.
    Button(
        onClick = onClick,
        enabled = botGameModeSelectedType(selectedType) != null,
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50), disabledContainerColor = Color(0xFFCCCCCC)),
        content = { Text(stringResource(Res.string.dialog_btn_ok)) }
    )
}

/**
 * Dismissal needs no selection, so this button has no enabled condition and forwards onDismiss as
 * is.
 */
@Composable
private fun dismissButton(onDismiss: () -> Unit) {
    TextButton(onClick = onDismiss, content = { Text(stringResource(Res.string.dialog_btn_dismiss)) })
}

// One button per game mode; the selected one is highlighted, the others are gray.
@Composable
private fun modeColumn(selectedType: MutableState<String?>) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(
            text = stringResource(Res.string.dialog_select_game_mode),
            modifier = Modifier.padding(bottom = 4.dp),
            color = Color(0xFF666666),
            fontSize = 14.sp
        )
        // These handlers are remembered without keys, so each is built once and reused across
        // recompositions. Each one stores a fixed mode string in the shared state.
        val onZenvinex = remember { { setBotGameModeSelectedType(selectedType, "ZENVINEX") } }
        // Only one value is stored, so at most one button matches. With "ZENVINEX" stored, this
        // button gets its accent colour and the other two fall back to Color.Gray.
        Button(
            onClick = onZenvinex,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = if (botGameModeSelectedType(selectedType) == "ZENVINEX") Color(0xFFFF9800) else Color.Gray),
            content = { Text(stringResource(Res.string.dice_type_zenvinex)) }
        )
        val onClassic = remember { { setBotGameModeSelectedType(selectedType, "CLASSIC") } }
        Button(
            onClick = onClassic,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = if (botGameModeSelectedType(selectedType) == "CLASSIC") Color(0xFF4CAF50) else Color.Gray),
            content = { Text(stringResource(Res.string.dice_type_classic)) }
        )
        val onAllerRetour = remember { { setBotGameModeSelectedType(selectedType, "ALLER_RETOUR") } }
        Button(
            onClick = onAllerRetour,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = if (botGameModeSelectedType(selectedType) == "ALLER_RETOUR") Color(0xFF2196F3) else Color.Gray),
            content = { Text(stringResource(Res.string.dice_type_aller_retour)) }
        )
    }
}
