/*
 * Turns game-type ids into localized labels, with a composable variant and a suspend variant that
 * share one lookup, so both match the same spellings; an id with no match is shown as the raw id
 * string.
 */
package net.syveria.chris.zenvinex.ui

import androidx.compose.runtime.Composable
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.game_allerretour
import zenvinex.composeapp.generated.resources.game_classic
import zenvinex.composeapp.generated.resources.game_zenvinex

/**
 * Matching ignores case and underscores, so "Aller_Retour" becomes "allerretour" and picks
 * game_allerretour; any other id returns null, which lets callers fall back to the id itself.
 */
private fun gameTypeResource(gameType: String): StringResource? =
    when (gameType.lowercase().replace("_", "")) {
        "zenvinex" -> Res.string.game_zenvinex
        "classic" -> Res.string.game_classic
        "allerretour" -> Res.string.game_allerretour
        else -> null
    }

/** Localized label for a game-type id (inside a composition). */
@Composable
fun gameTypeLabel(gameType: String): String =
    gameTypeResource(gameType)?.let { stringResource(it) } ?: gameType

/** Localized label for a game-type id (outside a composition). */
suspend fun gameTypeLabelOf(gameType: String): String =
    gameTypeResource(gameType)?.let { getString(it) } ?: gameType
