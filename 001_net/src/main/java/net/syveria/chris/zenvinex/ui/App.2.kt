package net.syveria.chris.zenvinex.ui

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import net.syveria.chris.zenvinex.billing.FreemiumGate
import net.syveria.chris.zenvinex.billing.botLevelGate
import net.syveria.chris.zenvinex.ui.navigation.Navigator
import net.syveria.chris.zenvinex.ui.viewmodel.SubscriptionScreenState
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.free_period_popup_message

/**
 * Confirm handler of the bot game dialog. Closes the dialog, then checks the bot level gate for the
 * selected difficulty: with no gate the duel against the bot is prepared and opened, otherwise the
 * freemium gate is shown.
 */
internal fun onBotGameConfirmed(
    nav: Navigator,
    showBotGameDialog: MutableState<Boolean>,
    subscriptionState: State<SubscriptionScreenState>,
    botDifficultyIndex: MutableState<Int>,
    pendingDuelInfo: MutableState<DuelInfo?>,
    freemiumGate: MutableState<FreemiumGate?>,
    gameType: String
) {
    // The dialog is closed in both branches, so a gated level never leaves it open behind the
    // freemium gate.
    showBotGameDialog.value = false
    val gate = botLevelGate(subscriptionState.value.details, botDifficultyIndex.value)
    if (gate == null) {
        // Set before navigating so the duel screen finds it; the name is 1-based, so index 0 gives
        // "Bot1".
        pendingDuelInfo.value = DuelInfo(
            "bot",
            "Bot${botDifficultyIndex.value + 1}",
            true,
            gameType,
        )
        nav.goTo(duelScreenFor(gameType))
    } else {
        freemiumGate.value = gate
    }
}

/** Subscribe action of the freemium gate dialog: hides the gate and opens the subscription screen. */
internal fun onFreemiumGateSubscribe(nav: Navigator, freemiumGate: MutableState<FreemiumGate?>) {
    // Cleared first so the gate dialog stays hidden when coming back from the subscription screen.
    freemiumGate.value = null
    nav.goTo(Screen.SUBSCRIPTION)
}

/** Confirm button of the free period popup; dismisses the popup. */
@Composable
internal fun FreePeriodPopupConfirmButton(showFreePeriodPopup: MutableState<Boolean>) {
    // The remembered lambda keeps its identity across recompositions; it writes through the state
    // object, so no stale value is captured.
    Button(onClick = remember { { showFreePeriodPopup.value = false } }) {
        Text("OK")
    }
}

/** Message of the free period popup, showing the end date of the free period. */
@Composable
internal fun FreePeriodPopupText(subscriptionState: State<SubscriptionScreenState>) {
    // Falls back to a fixed end date while subscription details are null.
    Text(
        stringResource(
            Res.string.free_period_popup_message,
            subscriptionState.value.details?.freePeriodEndFormatted ?: "30/06/2027"
        )
    )
}

/** Confirm handler of the duel game dialog: stores the chosen game types and opens the lobby. */
internal fun onDuelGameConfirmed(
    nav: Navigator,
    showDuelGameDialog: MutableState<Boolean>,
    selectedGameTypes: MutableState<List<String>>,
    gameTypes: List<String>
) {
    showDuelGameDialog.value = false
    selectedGameTypes.value = gameTypes
    nav.goTo(Screen.LOBBY)
}
