/*
 * Holds Compose UI helpers for choosing and starting games. A dialog lets the player pick duel
 * game types, and a sized icon button is used for game-mode choices. Most of the file is thin read
 * and write wrappers around Compose State holders that the caller creates and owns. Reading
 * through them subscribes the current composition, and writing through them triggers
 * recomposition. openPendingDuel records the duel in one of those holders before it navigates.
 */
package net.syveria.chris.zenvinex.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.JsonBuilder
import net.syveria.chris.zenvinex.billing.FreemiumGate
import net.syveria.chris.zenvinex.network.models.Player
import net.syveria.chris.zenvinex.network.models.PlayerLevels
import net.syveria.chris.zenvinex.ui.navigation.Navigator
import net.syveria.chris.zenvinex.ui.screens.AuthScreenState
import net.syveria.chris.zenvinex.ui.viewmodel.SubscriptionScreenState
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

@Composable
internal fun DuelGameTypesDialog(
    onDismiss: () -> Unit,
    onConfirm: (selectedTypes: List<String>) -> Unit
) {
    // The selection is a Set, so adding a type that is already chosen cannot duplicate it. The
    // same state object goes to both the content and the confirm button, so the button reads
    // exactly what the content writes. remember keeps it across recompositions but not once the
    // dialog leaves composition.
    val selectedTypes = remember { mutableStateOf(setOf<String>()) }

    // Confirm stays disabled while no type is selected, so onConfirm never receives an empty
    // list. Cancel and outside taps only call onDismiss, and the current selection is dropped.
    AlertDialog(
        onDismissRequest = { onDismiss() },
        confirmButton = {
            DuelGameTypesConfirmButton(onConfirm, selectedTypes)
        },
        dismissButton = {
            DuelGameTypesDismissButton(onDismiss)
        },
        title = { Text("Select game types to play") },
        text = {
            DuelGameTypesContent(selectedTypes)
        }
    )
}

@Composable
private fun GameModeButton(
    imageRes: DrawableResource,
    contentDescription: String,
    size: Int,
    onClick: () -> Unit
) {
    // The button and its image get the same size, so the touch target matches the picture. An Int
    // of 48, for example, becomes 48.dp for both.
    IconButton(
        onClick = onClick,
        modifier = Modifier.size(size.dp)
    ) {
        Image(
            modifier = Modifier.size(size.dp),
            painter = painterResource(imageRes),
            contentDescription = contentDescription
        )
    }
}

/**
 * Reading .value during composition registers the caller as a reader of this state, so a later
 * write recomposes it. The other Value helpers below work the same way.
 */
private fun authStateValue(authState: State<AuthScreenState>) = authState.value

fun authSuccessValue(authSuccess: State<Player?>) = authSuccess.value

fun currentPlayerValue(currentPlayer: MutableState<Player?>) = currentPlayer.value

fun setCurrentPlayer(
    currentPlayer: MutableState<Player?>,
    player: Player
) {
    // Assigning .value replaces the held player, and every composable that read it through
    // currentPlayerValue recomposes.
    currentPlayer.value = player
}

private fun playerLevelsValue(playerLevels: MutableState<PlayerLevels?>) = playerLevels.value

fun setPlayerLevels(
    playerLevels: MutableState<PlayerLevels?>,
    levels: PlayerLevels?
) {
    // A null argument is allowed, so this setter also clears the stored levels.
    playerLevels.value = levels
}

private fun botDifficultyIndexValue(botDifficultyIndex: MutableState<Int>) = botDifficultyIndex.value

fun setBotDifficultyIndex(
    botDifficultyIndex: MutableState<Int>,
    index: Int
) {
    botDifficultyIndex.value = index
}

private fun selectedDiceColorValue(selectedDiceColor: MutableState<String?>) = selectedDiceColor.value

fun setSelectedDiceColor(
    selectedDiceColor: MutableState<String?>,
    color: String?
) {
    selectedDiceColor.value = color
}

private fun automaticColorValue(automaticColor: MutableState<Boolean>) = automaticColor.value

fun setAutomaticColor(
    automaticColor: MutableState<Boolean>,
    enabled: Boolean
) {
    automaticColor.value = enabled
}

private fun subscriptionStateValue(subscriptionState: State<SubscriptionScreenState>) =
    subscriptionState.value

/**
 * The chosen game types are held as an ordered List here, while the duel dialog keeps its
 * selection as a Set.
 */
private fun selectedGameTypesValue(selectedGameTypes: MutableState<List<String>>) = selectedGameTypes.value

private fun setSelectedGameTypes(
    selectedGameTypes: MutableState<List<String>>,
    types: List<String>
) {
    selectedGameTypes.value = types
}

private fun pendingDuelInfoValue(pendingDuelInfo: MutableState<DuelInfo?>) = pendingDuelInfo.value

fun setPendingDuelInfo(
    pendingDuelInfo: MutableState<DuelInfo?>,
    info: DuelInfo?
) {
    // Passing null clears the pending duel, and a DuelInfo stores it.
    pendingDuelInfo.value = info
}

private fun showBotGameDialogValue(showBotGameDialog: MutableState<Boolean>) = showBotGameDialog.value

private fun setShowBotGameDialog(
    showBotGameDialog: MutableState<Boolean>,
    show: Boolean
) {
    showBotGameDialog.value = show
}

private fun showDuelGameDialogValue(showDuelGameDialog: MutableState<Boolean>) = showDuelGameDialog.value

private fun setShowDuelGameDialog(
    showDuelGameDialog: MutableState<Boolean>,
    show: Boolean
) {
    showDuelGameDialog.value = show
}

private fun freemiumGateValue(freemiumGate: MutableState<FreemiumGate?>) = freemiumGate.value

private fun setFreemiumGate(
    freemiumGate: MutableState<FreemiumGate?>,
    gate: FreemiumGate?
) {
    freemiumGate.value = gate
}

fun showFreePeriodPopupValue(showFreePeriodPopup: MutableState<Boolean>) = showFreePeriodPopup.value

fun setShowFreePeriodPopup(
    showFreePeriodPopup: MutableState<Boolean>,
    show: Boolean
) {
    showFreePeriodPopup.value = show
}

private fun showReviewPromptValue(showReviewPrompt: MutableState<Boolean>) = showReviewPrompt.value

fun setShowReviewPrompt(
    showReviewPrompt: MutableState<Boolean>,
    show: Boolean
) {
    showReviewPrompt.value = show
}

private fun resumeSessionIdValue(resumeSessionId: MutableState<String?>) = resumeSessionId.value

/**
 * The id parameter is non-null, so this setter can only store an id and cannot reset the state to
 * null.
 */
fun setResumeSessionId(
    resumeSessionId: MutableState<String?>,
    id: String
) {
    resumeSessionId.value = id
}

fun langVersionValue(langVersion: MutableState<Int>) = langVersion.value

fun setLangVersion( langVersion: MutableState<Int>, version: Int) {
    // The version is stored as given, with no check on its range or order.
    langVersion.value = version
}

internal fun botGameModeSelectedType(selectedType: MutableState<String?>) = selectedType.value

internal fun setBotGameModeSelectedType(
    selectedType: MutableState<String?>,
    type: String
) {
    // The type parameter is non-null, so once this setter runs, botGameModeSelectedType returns a
    // value.
    selectedType.value = type
}

private fun duelSelectedTypesValue(selectedTypes: MutableState<Set<String>>) =
    selectedTypes.value

private fun setDuelSelectedTypes(
    selectedTypes: MutableState<Set<String>>,
    types: Set<String>
) {
    selectedTypes.value = types
}

// Json configuration used when reading the backend cache
private fun JsonBuilder.ignoreUnknownBackendKeys() {
    // With this flag, kotlinx.serialization skips JSON properties that the target class does not
    // declare, instead of throwing a SerializationException.
    ignoreUnknownKeys = true
}

internal fun openPendingDuel(
    navigator: Navigator,
    pendingDuelInfo: MutableState<DuelInfo?>,
    info: DuelInfo
) {
    // The state is written before goTo runs, so the pending duel is already set when navigation
    // happens.
    setPendingDuelInfo(pendingDuelInfo, info)
    // The destination is chosen from the duel's game type alone. The other fields of info only
    // reach the next screen through pendingDuelInfo.
    val starter = duelScreenFor(info.gameType)

    navigator.goTo(
        starter
    )
}
