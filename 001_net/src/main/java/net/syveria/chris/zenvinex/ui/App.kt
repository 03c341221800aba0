/*
 * Provides the app's root composable and a few helpers used around game start and sharing. App
 * reads the dependency container and shows a loading text until it exists, then hands it to
 * MainScreenNavigation. On first composition it launches two effects: one runs cache cleanup and
 * licensing checks off the main thread, the other restores a saved language override. The shared
 * langVersion counter, also passed to navigation, keys the whole tree so that a language change
 * rebuilds it. The helpers check admin emails, pick a duel screen from a game type string
 * (case-insensitive; unknown types fall back to the ZenviNex duel), fetch and cache backend game
 * state, and fill in share text.
 */
package net.syveria.chris.zenvinex.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import net.syveria.chris.zenvinex.config.currentAppConfig
import net.syveria.chris.zenvinex.database.models.SavedGameState
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.Player
import net.syveria.chris.zenvinex.platform.Platform
import net.syveria.chris.zenvinex.ui.theme.ZenviNexTheme
import net.syveria.chris.zenvinex.ui.theme.zenvinexColors
import net.syveria.chris.zenvinex.util.isDebugBuild
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.bot_select_game_mode
import zenvinex.composeapp.generated.resources.cancel
import zenvinex.composeapp.generated.resources.lets_play

/** Admin emails */
private val ADMIN_EMAILS = setOf("admin@mail.example")

internal fun isAdmin(player: Player?): Boolean {
    // A null player or a null email gives null here, and null is never in the set, so the result
    // is false. Lowercasing makes the match case-insensitive against the lowercase entries.
    val email = player?.email?.lowercase()
    return email in ADMIN_EMAILS
}

/** Map game_type string to the appropriate duel screen */
fun duelScreenFor(gameType: String): Screen = when (gameType.uppercase()) {
    "ALLERRETOUR", "ALLER_RETOUR" -> Screen.DUEL_ALLER_RETOUR
    "CLASSIC" -> Screen.DUEL_CLASSIC
    else -> Screen.DUEL_ZENVINEX
}

/**
 * Fetch the canonical game state from the backend and save it to local cache.
 * Returns the sessionId from the backend cache, or [fallbackSessionId] on any error.
 */
internal suspend fun fetchAndSaveBackendCache(deps: AppDependencies, gameId: String, fallbackSessionId: String): String {
    // Returns the backend sessionId only if fetching, decoding and saving all succeed. An
    // ApiResult.Error, or any exception other than cancellation, yields fallbackSessionId.
    try {
        return when (val cacheResult = deps.apiClient.getGameCache(gameId)) {
            is ApiResult.Success -> {
                // ignoreUnknownKeys lets backend JSON carry fields that SavedGameState lacks
                // without failing decoding. A new Json instance is built on every successful
                // fetch.
                val json = Json { ignoreUnknownKeys = true }
                val savedState = json.decodeFromString<SavedGameState>(cacheResult.data.stateJson)
                // The state is saved locally before the sessionId is returned. If saving throws,
                // the catch below returns the fallback even though decoding succeeded.
                net.syveria.chris.zenvinex.database.GameCacheManager.getInstance().saveGame(savedState)
                savedState.sessionId
            }
            is ApiResult.Error -> fallbackSessionId
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the caller's coroutine still cancels instead of being
        // treated as a backend error.
        throw e
    } catch (e: Exception) {
        if (isDebugBuild()) println("[APP] Error fetching backend cache for gameId=$gameId: ${e.message}")
    }
    return fallbackSessionId
}

/** Play Store listing URL */
private const val PLAY_STORE_LISTING_URL = "https://play.google.com/store/apps/details?id=YOUR_APP_ID"

/** App display name for share messages */
private const val SHARE_TITLE = "wxYam's"

/**
 * Replaces every "{link}" occurrence, e.g. "Play with me: {link}" with link "L" gives "Play with
 * me: L". A template without the placeholder comes back unchanged.
 */
private fun buildShareText(template: String, link: String): String =
    template.replace("{link}", link)

@Composable
fun App(deepLinkParams: DeepLinkParams? = null) {
    // Get dependencies (may be null if not initialized yet)
    val deps = AppDependencies.getOrNull()

    // Get platform-specific configuration
    val config = currentAppConfig
    
    // System language, remembered once
    val systemLanguage = remember { Platform.getDefaultLanguage() }

    // Incrementing counter forces recomposition when user changes language in-app; the state itself
    // goes to the navigation, whose language setting bumps it
    val langVersionState = remember { mutableStateOf(0) }
    // Delegating to the same state object means langVersion++ below and the navigation's language
    // setting bump one shared counter.
    var langVersion by langVersionState

    // Clean up old game caches and re-check subscription and trial state off the main thread
    LaunchedEffect(Unit) {
        withContext(Dispatchers.Default) {
            // Both licensing checks below run every launch; their results are only logged, and
            // only in debug builds.
            cleanupOldGamesOnStart()
            val decayFlags = mutableListOf<String>()
            // A true result from validateCachedUser is reported as the subscription having
            // decayed.
            if (net.syveria.chris.zenvinex.licensing.SubscriptionManager.validateCachedUser()) {
                decayFlags.add("subscription decayed")
            }
            if (net.syveria.chris.zenvinex.licensing.FreeGameCounter.isTrialExpired()) {
                decayFlags.add("trial expired")
            }
            if (decayFlags.isNotEmpty() && isDebugBuild()) {
                println("[APP] Trust decay on launch: ${decayFlags.joinToString(", ")}")
            }
        }
    }

    // Restore saved in-app language override and bump langVersion to refresh the UI
    LaunchedEffect(Unit) {
        // A missing value or "system" means no override, so the system locale stays and
        // langVersion is not bumped.
        val savedLang = com.russhwolf.settings.Settings().getStringOrNull("app_language")
        if (savedLang != null && savedLang != "system") {
            Platform.setAppLocale(savedLang)
            // The bump comes after the locale is set, so the keyed tree is rebuilt and reloads its
            // strings in the new language.
            langVersion++
        }
    }

    // When langVersion changes, Compose discards and recreates everything inside, including state
    // remembered in the navigation. systemLanguage sits outside the key and survives.
    key(langVersion) {
        ZenviNexTheme {
            if (deps != null) {
                MainScreenNavigation(deps, deepLinkParams, langVersionState, config)
            } else {
                // Dependencies not initialized: show loading state
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.zenvinexColors.background),
                    contentAlignment = androidx.compose.ui.Alignment.Center
                ) {
                    Text(
                        text = "Initialising...",
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.zenvinexColors.primary
                    )
                }
            }
        }
    }

}

/**
 * Dialog for choosing the game type of a bot game.
 * [onSelectMode] receives the selected game type name on confirm.
 */
@Composable
internal fun BotGameModeDialog(
    onDismiss: () -> Unit,
    onSelectMode: (gameType: String) -> Unit
) {
    // Starts as null each time the dialog enters composition; the confirm button stays disabled
    // until a type is picked.
    var selectedType by remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(Res.string.bot_select_game_mode)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // One row per GameType entry, in declaration order. Both the row and its radio
                // button store type.name, so tapping anywhere on the row selects it, and that enum
                // name is what onSelectMode receives.
                GameType.entries.forEach { type ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { selectedType = type.name }
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(
                            selected = selectedType == type.name,
                            onClick = { selectedType = type.name }
                        )
                        Column(modifier = Modifier.padding(start = 8.dp)) {
                            Text(
                                text = type.label,
                                style = MaterialTheme.typography.bodyLarge,
                                fontWeight = FontWeight.SemiBold
                            )
                            Text(
                                text = type.description,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.zenvinexColors.onSurfaceVariant
                            )
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { selectedType?.let(onSelectMode) },
                enabled = selectedType != null
            ) {
                // Confirming passes the selected name to onSelectMode but does not call onDismiss,
                // so closing the dialog after a choice is up to the caller.
                Text(stringResource(Res.string.lets_play))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(Res.string.cancel))
            }
        }
    )
}
