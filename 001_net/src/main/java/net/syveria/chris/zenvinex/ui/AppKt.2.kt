/*
 * Top-level event handlers that the app's Compose root passes to its screens; each takes the
 * shared MutableState holders it needs (current player, pending DuelInfo, resume session id,
 * freemium gate, dialog flags) together with the Navigator. Handlers that are subject to the
 * freemium model call a billing gate function with the current subscription details: a null gate
 * lets the action go ahead, and any other gate is stored in freemiumGate instead. Duel launchers
 * set pendingDuelInfo before calling nav.goTo, so the value is already in place when navigation
 * happens. The resume handlers map a saved game's mode and type to a screen, then either launch a
 * coroutine helper or set resumeSessionId and navigate directly.
 */
package net.syveria.chris.zenvinex.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.UriHandler
import com.russhwolf.settings.Settings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.syveria.chris.zenvinex.billing.FreemiumGate
import net.syveria.chris.zenvinex.billing.botLevelGate
import net.syveria.chris.zenvinex.billing.duelGate
import net.syveria.chris.zenvinex.billing.friendsGate
import net.syveria.chris.zenvinex.database.models.SavedGameMode
import net.syveria.chris.zenvinex.database.models.SavedGameSummary
import net.syveria.chris.zenvinex.database.models.SavedGameType
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.Player
import net.syveria.chris.zenvinex.network.models.PlayerLevels
import net.syveria.chris.zenvinex.platform.Platform
import net.syveria.chris.zenvinex.platform.PushNotifications
import net.syveria.chris.zenvinex.platform.ShareManager
import net.syveria.chris.zenvinex.ui.components.ReviewPromptStore
import net.syveria.chris.zenvinex.ui.navigation.Navigator
import net.syveria.chris.zenvinex.ui.viewmodel.SubscriptionScreenState
import net.syveria.chris.zenvinex.ui.viewmodel.SubscriptionViewModel
import net.syveria.chris.zenvinex.util.isDebugBuild

@Suppress("CognitiveComplexMethod")
internal fun rateApp(uriHandler: UriHandler, showReviewPrompt: MutableState<Boolean>) {
    // Dismisses the review prompt before the external store page is opened.
    showReviewPrompt.value = false
    uriHandler.openUri("https://play.google.com/store/apps/details?id=YOUR_APP_ID")
}

@Suppress("CognitiveComplexMethod")
internal fun shareApp(shareText: String, showReviewPrompt: MutableState<Boolean>) {
    // The prompt is hidden before handing the text to ShareManager, matching rateApp.
    showReviewPrompt.value = false
    ShareManager.shareText("wxYam's", shareText)
}

@Suppress("CognitiveComplexMethod")
internal fun neverAskReviewAgain(reviewPromptStore: ReviewPromptStore, showReviewPrompt: MutableState<Boolean>) {
    showReviewPrompt.value = false
    // Of the three review-prompt handlers, this is the only one that calls into ReviewPromptStore
    // rather than leaving the app.
    reviewPromptStore.nePlusInviter()
}

@Suppress("CognitiveComplexMethod")
internal fun onPlayerLoaded(nav: Navigator, currentPlayer: MutableState<Player?>, player: Player) {
    // The player is stored before navigating, so the state already holds it when goHome runs.
    currentPlayer.value = player
    nav.goHome()
}

@Suppress("CognitiveComplexMethod")
internal fun onDuelGatesChecked(subscriptionState: State<SubscriptionScreenState>, showDuelGameDialog: MutableState<Boolean>, freemiumGate: MutableState<FreemiumGate?>, available: List<*>) {
        // A null gate means the duel is allowed and the dialog opens; any other gate replaces the
        // dialog with the freemium prompt.
        val gate = duelGate(subscriptionState.value.details)
        if (gate == null) {
            showDuelGameDialog.value = true
        } else {
            freemiumGate.value = gate
        }
    }

@Suppress("CognitiveComplexMethod")
internal fun onFriendsClicked(nav: Navigator, subscriptionState: State<SubscriptionScreenState>, freemiumGate: MutableState<FreemiumGate?>) {
        // Same gate rule as duels: null navigates to FRIENDS, and any other gate is stored for the
        // UI to show.
        val gate = friendsGate(subscriptionState.value.details)
        if (gate == null) {
            nav.goTo(Screen.FRIENDS)
        } else {
            freemiumGate.value = gate
        }
    }

@Suppress("CognitiveComplexMethod")
internal fun onLogout(deps: AppDependencies?, subscriptionViewModel: SubscriptionViewModel?, currentPlayer: MutableState<Player?>, playerLevels: MutableState<PlayerLevels?>) {
        // With null deps the auth logout is skipped, but the local player, levels and subscription
        // state below are still cleared.
        deps?.authManager?.logout()
        currentPlayer.value = null
        playerLevels.value = null
        subscriptionViewModel?.resetOnLogout()
        // The push token state is reset on every logout, whether or not deps or the view model
        // were present.
        PushNotifications.resetTokenState()
    }

@Suppress("CognitiveComplexMethod")
internal fun openUrl(uriHandler: UriHandler, url: String) = uriHandler.openUri(url)

@Suppress("CognitiveComplexMethod")
internal fun onSignInError(error: String) {
            // The error is printed only in debug builds and is otherwise dropped.
            if (isDebugBuild()) {
                println("[PlayGames] Sign-in error: $error")
            }
        }

@Suppress("CognitiveComplexMethod")
internal fun onSignedOut(nav: Navigator, currentPlayer: MutableState<Player?>) {
        // Unlike onLogout, this clears only the player and leaves playerLevels, subscription and
        // push state untouched.
        currentPlayer.value = null
        nav.goHome()
    }

@Suppress("CognitiveComplexMethod", "LongMethod")
internal fun onResumeGame(
    deps: AppDependencies?,
    scope: CoroutineScope,
    nav: Navigator,
    pendingDuelInfo: MutableState<DuelInfo?>,
    resumeSessionId: MutableState<String?>,
    game: SavedGameSummary
) {
    // Target screen from the game mode, then the game type
    val targetScreen = when (game.gameMode) {
        // Example: SOLO with CLASSIC gives GAME_CLASSIC, while BOT or MULTI with CLASSIC gives
        // DUEL_CLASSIC; the nested whens have no else, so a new enum value must be handled here
        // before the code compiles.
        SavedGameMode.SOLO -> when (game.gameType) {
            SavedGameType.ZENVINEX -> Screen.GAME_ZENVINEX
            SavedGameType.CLASSIC -> Screen.GAME_CLASSIC
            SavedGameType.ALLER_RETOUR -> Screen.GAME_ALLER_RETOUR
        }
        SavedGameMode.BOT, SavedGameMode.MULTI -> when (game.gameType) {
            SavedGameType.ZENVINEX -> Screen.DUEL_ZENVINEX
            SavedGameType.CLASSIC -> Screen.DUEL_CLASSIC
            SavedGameType.ALLER_RETOUR -> Screen.DUEL_ALLER_RETOUR
        }
    }
    // Game id for the DuelInfo:
    // - BOT: literal "bot"
    // - MULTI: an empty gameId falls back to sessionId
    // - SOLO: no DuelInfo at all
    if (game.gameMode != SavedGameMode.SOLO) {
        // The else branch is there for exhaustiveness only, because SOLO is already excluded by
        // the enclosing if.
        val effectiveGameId = when (game.gameMode) {
            SavedGameMode.BOT -> "bot"
            // Example: gameId "" with sessionId "s1" gives "s1"; gameId "g7" stays "g7".
            SavedGameMode.MULTI -> game.gameId.ifEmpty { game.sessionId }
            else -> game.sessionId
        }
        // youStart is always true on resume, and the game type is passed as the enum name, such as
        // "CLASSIC".
        pendingDuelInfo.value = DuelInfo(effectiveGameId, game.opponentName, true, game.gameType.name)
    }
    // Non-solo games with a game id are resumed through a coroutine; the others resume directly.
    if (game.gameMode != SavedGameMode.SOLO && game.gameId.isNotEmpty() && deps != null) {
        scope.launch {
            // In this branch resumeSavedGame handles resumeSessionId and navigation.
            resumeSavedGame(deps, game, nav, targetScreen, resumeSessionId)
        }
    } else {
        // The session id is set before navigating, so it is already in place when goTo runs.
        resumeSessionId.value = game.sessionId
        nav.goTo(targetScreen)
    }
}

@Suppress("CognitiveComplexMethod")
internal fun applySettings(
    botDifficultyIndex: MutableState<Int>,
    selectedDiceColor: MutableState<String?>,
    automaticColor: MutableState<Boolean>,
    botDiff: Int,
    diceCol: String?,
    autoCol: Boolean
) {
        botDifficultyIndex.value = botDiff
        selectedDiceColor.value = diceCol
        automaticColor.value = autoCol
    }

@Suppress("CognitiveComplexMethod")
internal fun applyLanguage(langVersion: MutableState<Int>, lang: String?) {
        // The no-argument Settings constructor uses the platform's default key-value store.
        val settings = Settings()
        if (lang != null) {
            settings.putString("app_language", lang)
            Platform.setAppLocale(lang)
        } else {
            // A null language is stored as the "system" value rather than removing the key, and
            // the platform locale is reset.
            settings.putString("app_language", "system")
            Platform.resetAppLocale()
        }
        // The counter acts as a change signal: any composable reading it recomposes on each call,
        // so 3 becomes 4 even if the language is unchanged.
        langVersion.value = langVersion.value + 1
    }

@Suppress("CognitiveComplexMethod")
internal fun startFriendDuel(nav: Navigator, pendingDuelInfo: MutableState<DuelInfo?>, gameId: String, opponentName: String, gameType: String, youStart: Boolean, opponentPhotoUrl: String?) {
    // Tagged "FRIENDS"; note that youStart comes after gameType in this signature but before it in
    // startDuel.
    pendingDuelInfo.value = DuelInfo(gameId, opponentName, youStart, gameType, opponentPhotoUrl, "FRIENDS")
    nav.goTo(duelScreenFor(gameType))
}

@Suppress("CognitiveComplexMethod")
internal fun startDuel(nav: Navigator, pendingDuelInfo: MutableState<DuelInfo?>, gameId: String, opponentName: String, youStart: Boolean, gameType: String, opponentPhotoUrl: String?) {
        // Same as startFriendDuel except that the source tag is "DUEL".
        pendingDuelInfo.value = DuelInfo(gameId, opponentName, youStart, gameType, opponentPhotoUrl, "DUEL")
        nav.goTo(duelScreenFor(gameType))
    }

@Suppress("CognitiveComplexMethod")
internal fun joinDuel(deps: AppDependencies?, scope: CoroutineScope, nav: Navigator, resumeSessionId: MutableState<String?>, pendingDuelInfo: MutableState<DuelInfo?>, gameId: String, opponentName: String, gameType: String) {
        // With null deps nothing happens at all: no coroutine, no state change and no navigation.
        deps?.let { d ->
            scope.launch {
                launchDuel(d, gameId, opponentName, gameType, nav, resumeSessionId, pendingDuelInfo)
            }
        }
    }

@Suppress("CognitiveComplexMethod")
internal fun startBotDuel(nav: Navigator, subscriptionState: State<SubscriptionScreenState>, botDifficultyIndex: MutableState<Int>, pendingDuelInfo: MutableState<DuelInfo?>, freemiumGate: MutableState<FreemiumGate?>, gameType: String) {
        // Unlike the duel and friends gates, this check also depends on the selected difficulty
        // index.
        val botGate = botLevelGate(subscriptionState.value.details, botDifficultyIndex.value)
        if (botGate == null) {
            // The display name is one-based: index 0 gives "Bot1"; the gameId "bot" matches the id
            // used when resuming BOT games.
            pendingDuelInfo.value = DuelInfo("bot", "Bot${botDifficultyIndex.value + 1}", true, gameType)
            nav.goTo(duelScreenFor(gameType))
        } else {
            freemiumGate.value = botGate
        }
    }

@Suppress("CognitiveComplexMethod")
internal fun clearDuelAndGoHome(nav: Navigator, pendingDuelInfo: MutableState<DuelInfo?>, resumeSessionId: MutableState<String?>) {
                // Both duel fields are cleared before going home, so no stale duel or session id
                // is left for the next duel screen.
                pendingDuelInfo.value = null
                resumeSessionId.value = null
                nav.goHome()
            }

@Suppress("CognitiveComplexMethod")
internal fun clearDuelAndGoHomeSecond(nav: Navigator, pendingDuelInfo: MutableState<DuelInfo?>, resumeSessionId: MutableState<String?>) {
                // Same three steps, in the same order, as clearDuelAndGoHome.
                pendingDuelInfo.value = null
                resumeSessionId.value = null
                nav.goHome()
            }

@Suppress("CognitiveComplexMethod")
internal fun clearDuelAndGoHomeThird(nav: Navigator, pendingDuelInfo: MutableState<DuelInfo?>, resumeSessionId: MutableState<String?>) {
                pendingDuelInfo.value = null
                resumeSessionId.value = null
                nav.goHome()
            }

@Suppress("CognitiveComplexMethod")
internal fun onResumeSavedGame(
    deps: AppDependencies?,
    scope: CoroutineScope,
    nav: Navigator,
    pendingDuelInfo: MutableState<DuelInfo?>,
    resumeSessionId: MutableState<String?>,
    game: SavedGameSummary
) {
    // DuelInfo is set for MULTI and BOT only; SOLO games get none
    if (game.gameMode == SavedGameMode.MULTI || game.gameMode == SavedGameMode.BOT) {
        // The resulting string equals game.gameType.name, which is the value onResumeGame passes
        // for the same field.
        val duelInfoGameType = when (game.gameType) {
            net.syveria.chris.zenvinex.database.models.SavedGameType.ZENVINEX -> "ZENVINEX"
            net.syveria.chris.zenvinex.database.models.SavedGameType.CLASSIC -> "CLASSIC"
            net.syveria.chris.zenvinex.database.models.SavedGameType.ALLER_RETOUR -> "ALLER_RETOUR"
        }
        // For MULTI, an empty gameId falls back to sessionId
        val effectiveGameId = when (game.gameMode) {
            SavedGameMode.BOT -> "bot"
            SavedGameMode.MULTI -> game.gameId.ifEmpty { game.sessionId }
            else -> game.sessionId
        }
        pendingDuelInfo.value = DuelInfo(effectiveGameId, game.opponentName, true, duelInfoGameType)
    }
    // This is the same mapping as onResumeGame, keyed by type first: every non-SOLO mode, BOT or
    // MULTI, leads to the DUEL screen.
    val targetScreen = when (game.gameType) {
        net.syveria.chris.zenvinex.database.models.SavedGameType.ZENVINEX ->
            if (game.gameMode == SavedGameMode.SOLO) Screen.GAME_ZENVINEX else Screen.DUEL_ZENVINEX
        net.syveria.chris.zenvinex.database.models.SavedGameType.CLASSIC ->
            if (game.gameMode == SavedGameMode.SOLO) Screen.GAME_CLASSIC else Screen.DUEL_CLASSIC
        net.syveria.chris.zenvinex.database.models.SavedGameType.ALLER_RETOUR ->
            if (game.gameMode == SavedGameMode.SOLO) Screen.GAME_ALLER_RETOUR else Screen.DUEL_ALLER_RETOUR
    }
    // Non-solo games with a game id are resumed through a coroutine; the others resume directly.
    if (game.gameMode != SavedGameMode.SOLO && game.gameId.isNotEmpty() && deps != null) {
        scope.launch {
            // This differs from onResumeGame only here, calling openSavedGame instead of
            // resumeSavedGame; the branch rule is identical.
            openSavedGame(deps, game, nav, targetScreen, resumeSessionId)
        }
    } else {
        resumeSessionId.value = game.sessionId
        nav.goTo(targetScreen)
    }
}

@Suppress("CognitiveComplexMethod")
internal fun purchase(viewModel: SubscriptionViewModel, productId: String) = viewModel.purchaseProduct(productId)
