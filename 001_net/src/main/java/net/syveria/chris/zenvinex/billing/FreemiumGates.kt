/*
 * Works out from a player's SubscriptionDetails which freemium gate, if any, blocks an action, and
 * shows the matching paywall dialog. Each of the three gate functions returns null when the action
 * is allowed. A non-null gate can be passed to FreemiumGateDialog together with the same details.
 * The dialog picks a title and message for that gate and forwards button clicks to the caller's
 * callbacks.
 */
package net.syveria.chris.zenvinex.billing

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import net.syveria.chris.zenvinex.network.models.SubscriptionDetails
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.freemium_bot_locked_message
import zenvinex.composeapp.generated.resources.freemium_dismiss
import zenvinex.composeapp.generated.resources.freemium_friends_locked_message
import zenvinex.composeapp.generated.resources.freemium_friends_locked_title
import zenvinex.composeapp.generated.resources.freemium_limit_reached_message
import zenvinex.composeapp.generated.resources.freemium_limit_reached_title
import zenvinex.composeapp.generated.resources.freemium_upgrade

// Niveau de bot maximal par défaut si details ne le précise pas.
private const val NIVEAU_BOT_PAR_DEFAUT = 4

// Valeur par défaut du quota quotidien de duels si details ne le précise pas.
private const val DUELS_QUOTIDIENS_PAR_DEFAUT = 3

/**
 * Évalue la porte "quota quotidien de duels atteint".
 */
fun duelGate(details: SubscriptionDetails?): FreemiumGate? {
    // Missing details block nothing, and a free period skips the quota. Only after both checks
    // does canPlayDuel decide.
    if (details == null) return null
    if (details.isFreePeriod) return null
    return if (details.canPlayDuel) null else FreemiumGate.DUEL_LIMIT
}

/**
 * Évalue la porte "accès aux amis".
 */
fun friendsGate(details: SubscriptionDetails?): FreemiumGate? {
    if (details == null) return null
    // Same order as duelGate: missing details or a free period allow access before canPlayFriends
    // is checked.
    if (details.isFreePeriod) return null
    return if (details.canPlayFriends) null else FreemiumGate.FRIENDS_LOCKED
}

/**
 * Évalue la porte "niveau de bot verrouillé".
 */
fun botLevelGate(details: SubscriptionDetails?, botDifficultyIndex: Int): FreemiumGate? {
    // Unlike the other gates, missing details do not lift this gate; the default of 4 applies
    // instead. With null details, index 5 is locked and index 4 is not. isFreePeriod is not
    // consulted here.
    val maxLevel = details?.maxBotLevel ?: NIVEAU_BOT_PAR_DEFAUT
    return if (botDifficultyIndex > maxLevel) FreemiumGate.BOT_LEVEL_LOCKED else null
}

@Composable
fun FreemiumGateDialog(
    gate: FreemiumGate,
    details: SubscriptionDetails?,
    onUpgrade: () -> Unit,
    onDismiss: () -> Unit
) {
    val title = when (gate) {
        FreemiumGate.DUEL_LIMIT -> stringResource(Res.string.freemium_limit_reached_title)
        // The bot-level gate reuses the friends-locked title; only its message differs.
        FreemiumGate.FRIENDS_LOCKED, FreemiumGate.BOT_LEVEL_LOCKED -> stringResource(Res.string.freemium_friends_locked_title)
    }
    val message = when (gate) {
        // The message is formatted with the daily duel maximum, falling back to 3 when details is
        // null.
        FreemiumGate.DUEL_LIMIT -> stringResource(
            Res.string.freemium_limit_reached_message,
            details?.dailyDuelsMax ?: DUELS_QUOTIDIENS_PAR_DEFAUT
        )
        FreemiumGate.FRIENDS_LOCKED -> stringResource(Res.string.freemium_friends_locked_message)
        FreemiumGate.BOT_LEVEL_LOCKED -> stringResource(Res.string.freemium_bot_locked_message)
    }

    // A tap outside and the dismiss button both call onDismiss. The dialog stays on screen while
    // it is composed, so the caller must stop showing it.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = onUpgrade) {
                Text(stringResource(Res.string.freemium_upgrade))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(Res.string.freemium_dismiss))
            }
        },
        title = { Text(title) },
        text = { Text(message) }
    )
}
