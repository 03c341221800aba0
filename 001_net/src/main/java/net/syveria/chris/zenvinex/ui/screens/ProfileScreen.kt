/*
 * Shows the player's profile and lets them change settings. Player, settings and saved games load
 * once in a LaunchedEffect. Each settings change goes through update, which sends one
 * updateSettings call and shows the server's returned settings or a localized error. Changes that
 * affect a running duel or the language are also reported to the caller's callbacks before or
 * after the server call. Without AppDependencies the screen still draws, but with no data, no
 * settings controls and no server calls.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.russhwolf.settings.Settings
import kotlinx.coroutines.launch
import net.syveria.chris.zenvinex.database.models.SavedGameSummary
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.PlayerSettings
import net.syveria.chris.zenvinex.ui.localized
import net.syveria.chris.zenvinex.ui.botDifficultyIndexOf
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.back
import zenvinex.composeapp.generated.resources.games_empty
import zenvinex.composeapp.generated.resources.home_games
import zenvinex.composeapp.generated.resources.profile_bot_0
import zenvinex.composeapp.generated.resources.profile_bot_1
import zenvinex.composeapp.generated.resources.profile_bot_2
import zenvinex.composeapp.generated.resources.profile_bot_3
import zenvinex.composeapp.generated.resources.profile_bot_4
import zenvinex.composeapp.generated.resources.profile_bot_level
import zenvinex.composeapp.generated.resources.profile_dice_auto
import zenvinex.composeapp.generated.resources.profile_dice_color
import zenvinex.composeapp.generated.resources.profile_elo
import zenvinex.composeapp.generated.resources.profile_lang_en
import zenvinex.composeapp.generated.resources.profile_lang_fr
import zenvinex.composeapp.generated.resources.profile_lang_system
import zenvinex.composeapp.generated.resources.profile_language
import zenvinex.composeapp.generated.resources.profile_move_confirmation
import zenvinex.composeapp.generated.resources.profile_settings
import zenvinex.composeapp.generated.resources.profile_show_analysis
import zenvinex.composeapp.generated.resources.profile_sign_out
import zenvinex.composeapp.generated.resources.profile_tier
import zenvinex.composeapp.generated.resources.profile_tier_free
import zenvinex.composeapp.generated.resources.profile_title
import zenvinex.composeapp.generated.resources.home_subscription

/** Bot levels as the server stores them, by index 0..4 (read back by loadStartupSettings). */
private val BotDifficulties = listOf("DEBUTANT", "NORMAL", "CONFIRME", "DIFFICILE", "IMPOSSIBLE")
/**
 * Labels in the same index order as BotDifficulties, so a chip's index selects both its text and
 * the server name sent.
 */
private val BotLabels = listOf(
    Res.string.profile_bot_0, Res.string.profile_bot_1, Res.string.profile_bot_2,
    Res.string.profile_bot_3, Res.string.profile_bot_4
)

/** Dice colours that the dice drawables exist for, with the swatch shown for each. */
private val DiceColors = listOf(
    "blanc" to Color(0xFFFFFFFF), "jaune" to Color(0xFFE8EA43), "vert" to Color(0xFF24CB24),
    "bleu" to Color(0xFF2C2CE4), "rouge" to Color(0xFFE92222), "noir" to Color(0xFF333333),
    "gris" to Color(0xFF9E9E9E), "argent" to Color(0xFFC0C0C0), "taupe" to Color(0xFF8B7D6B)
)

/**
 * Profile and settings: player, ELO and subscription tier; the player's settings read with
 * getSettings and each change sent with updateSettings; language; in-progress games; sign-out.
 */
@Composable
fun ProfileScreen(
    onBack: () -> Unit,
    onSignOut: () -> Unit,
    onGameClick: (SavedGameSummary) -> Unit,
    onDuelSettingsChange: (difficulty: Int, diceColor: String?, automaticColor: Boolean) -> Unit,
    onLangVersionChange: (language: String?) -> Unit,
    onSubscriptionClick: () -> Unit
) {
    // When deps is null, api below is null too, so every update call receives a null result and
    // changes nothing.
    val deps = AppDependencies.getOrNull()
    val scope = rememberCoroutineScope()
    // Seeded from the locally known player, then replaced by the server profile if getProfile
    // succeeds.
    var player by remember { mutableStateOf(deps?.authManager?.getCurrentPlayer()) }
    var settings by remember { mutableStateOf<PlayerSettings?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    val savedGames = remember { mutableStateOf<List<SavedGameSummary>>(emptyList()) }
    // Read from local settings under "app_language", with "system" when nothing is stored. It is
    // remembered, so the highlighted chip changes only when the screen is composed again.
    val language = remember { Settings().getStringOrNull("app_language") ?: "system" }

    // The profile loads first, so the saved-games lookup uses the server's player id when
    // available. With no player at all, the lookup gets an empty id. A failed profile load is
    // silent, while a failed settings load shows its error.
    LaunchedEffect(Unit) {
        val d = deps ?: return@LaunchedEffect
        (d.apiClient.getProfile() as? ApiResult.Success)?.let { player = it.data }
        when (val result = d.apiClient.getSettings()) {
            is ApiResult.Success -> settings = result.data
            is ApiResult.Error -> error = result.localized()
        }
        loadSavedGames(d, player?.id ?: "", savedGames)
    }

    // Sends one change; the server's answer becomes the settings shown.
    fun update(change: suspend () -> ApiResult<PlayerSettings>?) {
        // Each change runs in its own coroutine. Two quick taps send two requests, and whichever
        // answer arrives last sets the settings shown.
        scope.launch {
            when (val result = change()) {
                is ApiResult.Success -> { settings = result.data; error = null }
                is ApiResult.Error -> error = result.localized()
                // null comes from a missing api; nothing is shown or changed.
                null -> {}
            }
        }
    }
    val api = deps?.apiClient

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(Res.string.back))
            }
            Text(stringResource(Res.string.profile_title), fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }

        // Player details appear only once a player is known. A null subscription tier shows the
        // "free" label.
        player?.let { p ->
            Text(p.username, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
            p.email?.let { Text(it, color = Color(0xFF666666)) }
            Text(stringResource(Res.string.profile_elo, p.eloRating))
            Text(stringResource(Res.string.profile_tier, p.subscriptionTier ?: stringResource(Res.string.profile_tier_free)))
        }
        OutlinedButton(onClick = onSubscriptionClick, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(Res.string.home_subscription))
        }

        HorizontalDivider()
        Text(stringResource(Res.string.profile_settings), fontWeight = FontWeight.Bold)
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }

        // The settings controls appear only after getSettings has succeeded or a change has
        // returned settings.
        settings?.let { st ->
            val botIndex = botDifficultyIndexOf(st.botDifficulty)
            // Automatic dice colour is encoded as no selected colour. For example, a
            // selectedDiceColor of "bleu" means manual with blue, and null means automatic.
            val automatic = st.selectedDiceColor == null

            Text(stringResource(Res.string.profile_bot_level))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Tapping a chip tells the caller first and then sends the level name by index.
                // For example, index 2 sends "CONFIRME" as the second of updateSettings' ten
                // arguments, with all others null.
                BotLabels.forEachIndexed { index, label ->
                    FilterChip(
                        selected = index == botIndex,
                        onClick = {
                            onDuelSettingsChange(index, st.selectedDiceColor, automatic)
                            update { api?.updateSettings(null, BotDifficulties[index], null, null, null, null, null, null, null, null) }
                        },
                        label = { Text(stringResource(label)) }
                    )
                }
            }

            // Turning automatic on only clears the colour in the local copy and informs the
            // caller; no request is made in that branch. Turning it off picks the first colour,
            // "blanc", and sends it as the eighth argument.
            SettingSwitch(Res.string.profile_dice_auto, automatic) { on ->
                // Automatic colour is the absence of a chosen colour; choosing one turns it off.
                if (on) {
                    onDuelSettingsChange(botIndex, null, true)
                    settings = st.copy(selectedDiceColor = null)
                } else {
                    onDuelSettingsChange(botIndex, DiceColors.first().first, false)
                    update { api?.updateSettings(null, null, null, null, null, null, null, DiceColors.first().first, null, null) }
                }
            }
            Text(stringResource(Res.string.profile_dice_color))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The selected swatch gets a 3 dp orange ring and every other one a 1 dp grey
                // ring. The colour name doubles as the accessibility description.
                DiceColors.forEach { (name, swatch) ->
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .background(swatch, CircleShape)
                            .border(if (name == st.selectedDiceColor) 3.dp else 1.dp, Color(0xFFFF5722).takeIf { name == st.selectedDiceColor } ?: Color(0xFF999999), CircleShape)
                            .semantics { contentDescription = name }
                            .clickable {
                                // Picking a swatch always means manual colour, so the caller gets
                                // false for automatic and the name is sent as the eighth argument.
                                onDuelSettingsChange(botIndex, name, false)
                                update { api?.updateSettings(null, null, null, null, null, null, null, name, null, null) }
                            }
                    )
                }
            }

            // Move confirmation travels as the first argument of updateSettings and analysis
            // display as the tenth; the switches move only once settings change.
            SettingSwitch(Res.string.profile_move_confirmation, st.moveConfirmation) { on ->
                update { api?.updateSettings(on, null, null, null, null, null, null, null, null, null) }
            }
            SettingSwitch(Res.string.profile_show_analysis, st.showAnalysis) { on ->
                update { api?.updateSettings(null, null, null, null, null, null, null, null, null, on) }
            }
        }

        // Language: stored on this device and sent to the server; "system" follows the platform.
        Text(stringResource(Res.string.profile_language))
        // Chips for "system", "fr" and "en". The highlight follows the locally stored language,
        // not the server settings.
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            listOf(
                "system" to Res.string.profile_lang_system,
                "fr" to Res.string.profile_lang_fr,
                "en" to Res.string.profile_lang_en
            ).forEach { (code, label) ->
                FilterChip(
                    selected = code == language,
                    onClick = {
                        // The change rebuilds the UI and forgets this scope, so the settings are sent first.
                        scope.launch {
                            // "system" sends nothing to the server and reaches the caller as null.
                            // "fr" and "en" go as the ninth argument and then to the caller
                            // unchanged.
                            if (code != "system") api?.updateSettings(null, null, null, null, null, null, null, null, code, null)
                            onLangVersionChange(code.takeIf { it != "system" })
                        }
                    },
                    label = { Text(stringResource(label)) }
                )
            }
        }

        HorizontalDivider()
        Text(stringResource(Res.string.home_games), fontWeight = FontWeight.Bold)
        // The empty notice shows until saved games load, and stays if none are found.
        if (savedGames.value.isEmpty()) {
            Text(stringResource(Res.string.games_empty), color = Color(0xFF666666))
        }
        // Each row resumes its own game through onGameClick.
        savedGames.value.forEach { game -> SavedGameRow(game, onResume = { onGameClick(game) }) }

        HorizontalDivider()
        // Sign-out is passed straight to the caller, with a red container colour to mark it.
        Button(
            onClick = onSignOut,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFCC0000))
        ) {
            Text(stringResource(Res.string.profile_sign_out))
        }
    }
}

/**
 * Label and switch in one row. The label's weight pushes the switch to the end, and the switch
 * shows only the caller's checked value, passing each toggle to onChange.
 */
@Composable
private fun SettingSwitch(label: StringResource, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(label), modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange)
    }
}
