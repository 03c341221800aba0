package net.syveria.chris.zenvinex.ui

import androidx.compose.runtime.Composable
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.game_allerretour
import zenvinex.composeapp.generated.resources.game_classic
import zenvinex.composeapp.generated.resources.game_zenvinex
import zenvinex.composeapp.generated.resources.rules_mode_allerretour_text
import zenvinex.composeapp.generated.resources.rules_mode_classic_text
import zenvinex.composeapp.generated.resources.rules_mode_zenvinex_text

/**
 * Game types offered for a bot game; the constant name is the game type id passed on. Label and
 * description are read in the current language.
 */
enum class GameType(private val labelRes: StringResource, private val descriptionRes: StringResource) {
    ZENVINEX(Res.string.game_zenvinex, Res.string.rules_mode_zenvinex_text),
    CLASSIC(Res.string.game_classic, Res.string.rules_mode_classic_text),
    ALLER_RETOUR(Res.string.game_allerretour, Res.string.rules_mode_allerretour_text);

    val label: String @Composable get() = stringResource(labelRes)
    val description: String @Composable get() = stringResource(descriptionRes)
}
