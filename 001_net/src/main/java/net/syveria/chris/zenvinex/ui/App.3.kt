/*
 * App is the root composable: it builds the theme from a remembered AppConfig, exposes deps to
 * descendants through LocalDeps, and holds the app-wide UI state (current player, subscription
 * state, dialog flags, pending duel info) in remembered state. A Navigator's current screen
 * chooses which screen composable fills the weighted area above the platform navigation bar. Deep
 * links, invitations and screen callbacks set pendingDuelInfo before navigating, and
 * ActiveRoomScreen later reads it back. Everything inside key(languageVersion) is rebuilt when the
 * language counter changes, so navigation history and every remembered value below that point
 * start over.
 */
package net.syveria.chris.zenvinex.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import kotlinx.coroutines.launch
import net.syveria.chris.zenvinex.billing.FreemiumGate
import net.syveria.chris.zenvinex.billing.FreemiumGateDialog
import net.syveria.chris.zenvinex.billing.SubscriptionRepository
import net.syveria.chris.zenvinex.billing.rememberBillingManager
import net.syveria.chris.zenvinex.config.AppConfig
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.playgames.rememberPlayGamesManager
import net.syveria.chris.zenvinex.ui.components.ReviewPromptDialog
import net.syveria.chris.zenvinex.ui.components.ReviewPromptStore
import net.syveria.chris.zenvinex.ui.invitations.InvitationWatcher
import net.syveria.chris.zenvinex.ui.navigation.Navigator
import net.syveria.chris.zenvinex.ui.viewmodel.SubscriptionScreenState
import net.syveria.chris.zenvinex.ui.viewmodel.SubscriptionViewModel
import com.russhwolf.settings.Settings
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.free_period_title
import zenvinex.composeapp.generated.resources.share_app_text

/**
 * deps may be null. Every use of it below goes through ?. or a null check, falling back to
 * defaults such as "Player", false or an empty player id.
 */
@Composable
@Preview
fun App(
    deps: AppDependencies? = null,
    deepLinkParams: DeepLinkParams? = null
) {
    val baseTheme = Zenvinex()

    // Force recomposition when language changes
    val languageManager = rememberLanguageManager()
    val config = remember { AppConfig() }
    val languageVersion = remember { mutableStateOf(0) }

    // Restarts whenever config.currentLanguage differs from the previous composition; each run
    // bumps the counter, for example from 1 to 2 after a language switch, which re-keys the whole
    // subtree.
    LaunchedEffect(config.currentLanguage) {
        languageVersion.value = languageVersion.value + 1
    }

    val uriHandler = LocalUriHandler.current
    // Descendants read LocalDeps to reach the same dependencies, which may be null.
    CompositionLocalProvider(LocalDeps provides deps) {
        key(languageVersion.value) {
            // The theme is taken from config inside the keyed block, so a rebuild also picks up a
            // changed dark or light setting.
            ZenvinexTheme(baseTheme.getTheme(config)) {
                // Remembered inside key(), so each language change yields a fresh Navigator with
                // empty history.
                val nav = remember { Navigator() }
                // Seeded once from the auth manager; the effects below refresh it later.
                var currentPlayer by remember { mutableStateOf(deps?.authManager?.currentPlayer) }
                var playerLevels by remember { mutableStateOf<Int?>(null) }
                // Bot difficulty defaults to 2, and the profile effect treats 2 as "not chosen
                // yet" when applying the server's player level.
                var botDifficultyIndex by remember { mutableStateOf(2) }
                var selectedDiceColor by remember { mutableStateOf<String?>(null) }
                var automaticColor by remember { mutableStateOf(true) }
                // This state object is handed to rememberPlayGamesManager so the manager and App
                // share one sign-in flag.
                val isPlayGamesSignedInState = remember { mutableStateOf(false) }
                val playGamesManager = rememberPlayGamesManager(isPlayGamesSignedInState)
                // Runs after every successful composition, so deps.playGamesManager points at the
                // current manager before the effect below reads it.
                SideEffect {
                    deps?.playGamesManager = playGamesManager
                }
                // Re-reads isSignedIn whenever the flag or deps changes, keeping the flag in step
                // with the manager published into deps.
                LaunchedEffect(isPlayGamesSignedInState.value, deps) {
                    isPlayGamesSignedInState.value = deps?.playGamesManager?.isSignedIn() ?: false
                }

                val billingManager = rememberBillingManager()
                // Rebuilt only when deps or billingManager changes identity; null while deps is
                // null.
                val subscriptionViewModel = remember(deps, billingManager) {
                    deps?.let { d ->
                        SubscriptionViewModel(d.apiClient, billingManager, SubscriptionRepository(Settings()))
                    }
                }
                // Falls back to a remembered default SubscriptionScreenState, so subscriptionState
                // is never null even without a view model.
                val subscriptionState by subscriptionViewModel?.state?.collectAsState()
                    ?: remember { mutableStateOf(SubscriptionScreenState()) }
                // Hands the stored player id to the view model once per deps/view-model pair; a
                // later change to playerId is not seen until one of those keys changes.
                LaunchedEffect(deps, subscriptionViewModel) {
                    if (deps != null) {
                        subscriptionViewModel?.setPlayerId(deps.storageManager.playerId)
                    }
                }

                val scope = rememberCoroutineScope()
                // When the player is null, try the auth manager again. If that is also null, the
                // value stays null and the effect does not rerun until currentPlayer changes.
                LaunchedEffect(currentPlayer) {
                    if (currentPlayer == null) {
                        currentPlayer = deps?.authManager?.currentPlayer
                    }
                }
                // Server preferences fill only values the user has not changed locally.
                LaunchedEffect(currentPlayer) {
                    // Apply the player's saved preferences from the server profile
                    val serverProfile = currentPlayer?.player
                    if (serverProfile != null) {
                        // A server dice color is applied only if no color was picked yet, and it
                        // switches automatic coloring off.
                        if (serverProfile.diceColor != null && selectedDiceColor == null) {
                            selectedDiceColor = serverProfile.diceColor
                            automaticColor = false
                        }
                        // Example: with playerLevel 4 and the index still at 2, the index becomes
                        // 4; a later profile with level 5 is then ignored because the index is no
                        // longer 2.
                        if (serverProfile.playerLevel > 0 && botDifficultyIndex == 2) {
                            botDifficultyIndex = serverProfile.playerLevel
                        }
                    }
                }
                // Each return to HOME refreshes the player from the auth manager, keeping the
                // current value if the manager has none.
                LaunchedEffect(nav.current) {
                    if (nav.current == Screen.HOME) {
                        currentPlayer = deps?.authManager?.currentPlayer ?: currentPlayer
                    }
                }

                // Dialog flags and pending duel data live here, above the Column, so the dialogs
                // at the end of the block can read and clear them.
                var selectedGameTypes by remember { mutableStateOf(listOf("ZENVINEX")) }
                var pendingDuelInfo by remember { mutableStateOf<DuelInfo?>(null) }
                var showBotGameDialog by remember { mutableStateOf(false) }
                var showDuelGameDialog by remember { mutableStateOf(false) }
                var freemiumGate by remember { mutableStateOf<FreemiumGate?>(null) }
                var showFreePeriodPopup by remember { mutableStateOf(false) }
                val reviewPromptStore = remember { ReviewPromptStore() }
                var showReviewPrompt by remember { mutableStateOf(false) }
                var resumeSessionId by remember { mutableStateOf<String?>(null) }

                // A deep link delivered while running takes precedence over the launch one
                val activeDeepLink = DeepLinkBus.pending ?: deepLinkParams
                // Reruns only when the chosen deep link changes. A link with session "abc" sets
                // PvP duel info for "abc" and opens ACTIVE_ROOM with that id.
                LaunchedEffect(activeDeepLink) {
                    val deepLink = activeDeepLink ?: return@LaunchedEffect
                    val sessionId = deepLink.sessionId
                    // Blank or missing session ids cause no navigation, but the link is still
                    // consumed below.
                    if (!sessionId.isNullOrBlank()) {
                        pendingDuelInfo = DuelInfo.pvp(sessionId)
                        nav.goTo(Screen.ACTIVE_ROOM, sessionId)
                    }
                    // Consumed after navigating, so the pending link is used once and the launch
                    // parameters take over again.
                    DeepLinkBus.consume()
                }

                // The handler is enabled only away from HOME. With no history it returns to HOME
                // instead of popping.
                PlatformBackHandler(nav.current != Screen.HOME) {
                    if (nav.canGoBack) {
                        nav.goBack()
                    } else {
                        nav.goHome()
                    }
                }

                // The watcher is told whether the friends screen is showing. On an invitation, the
                // duel info is stored before navigating so the duel screen can find it.
                InvitationWatcher(deps?.apiClient, currentPlayer, nav.current == Screen.FRIENDS) { duelInfo: DuelInfo ->
                    pendingDuelInfo = duelInfo
                    nav.goToAllerRetour(sessionId = duelInfo.sessionId)
                }

                Column(modifier = Modifier.fillMaxSize()) {
                    // Runs once per keyed subtree; a fresh Navigator with no history is sent to
                    // HOME, which also happens after each language rebuild.
                    LaunchedEffect(Unit) {
                        if (!nav.canGoBack) {
                            nav.goHome()
                        }
                    }
                    LaunchedEffect(nav.current) {
                        // The free period pop-up only belongs to the HOME screen
                        if (nav.current != Screen.HOME) {
                            showFreePeriodPopup = false
                        }
                    }
                    // Reruns whenever the screen or the pop-up flag changes, so each return to
                    // HOME checks the store again and counts one more exposure when the prompt is
                    // shown.
                    LaunchedEffect(nav.current, showFreePeriodPopup) {
                        // Never stack the review prompt on top of the free period pop-up
                        if (nav.current == Screen.HOME && !showFreePeriodPopup && reviewPromptStore.shouldShow()) {
                            showReviewPrompt = true
                            reviewPromptStore.incrementExposureCount()
                        }
                    }

                    if (showReviewPrompt) {
                        // stringResource is composable, so the share text must be resolved during
                        // composition and cannot be read inside the click lambda.
                        val shareText = stringResource(Res.string.share_app_text)
                        // Callbacks are passed positionally: open the store page, share, dismiss
                        // for now, never ask again. Their order must match ReviewPromptDialog's
                        // parameters.
                        ReviewPromptDialog(
                            {
                                showReviewPrompt = false
                                uriHandler.openUri(PlatformStrings.STORE_URL)
                            },
                            {
                                showReviewPrompt = false
                                shareApp(shareText)
                            },
                            { showReviewPrompt = false },
                            {
                                // Marks the prompt as never-ask before closing, so later checks of
                                // shouldShow can see the choice.
                                reviewPromptStore.markNeverAsk()
                                showReviewPrompt = false
                            },
                        )
                    }

                    // Only the three duel branches pass this value, and all three screens are in
                    // the list, so it is true wherever it is used.
                    val isFullWidthScreen = listOf(
                        Screen.DUEL_ZENVINEX,
                        Screen.DUEL_CLASSIC,
                        Screen.DUEL_ALLER_RETOUR,
                        Screen.HOME,
                    ).contains(nav.current)

                    // weight(1f) gives the screen area all the height left after the navigation
                    // bar below it.
                    BoxWithConstraints(modifier = Modifier.weight(1f)) {
                        // Remembered inside the box, so dismissing the banner lasts only while
                        // this box stays composed; a language rebuild shows it again.
                        val showProBanner = remember { mutableStateOf(true) }
                        when (nav.current) {
                            // The Pro button and banner appear only when the player is neither
                            // subscribed nor in a free period. A tutorial counts as done once a
                            // player id is stored, and local tutorial mode defaults to true when
                            // deps is null.
                            Screen.HOME -> HomeScreen(
                                playerName = currentPlayer?.nickname ?: "Player",
                                canCreateInRoom = currentPlayer?.roomId != null,
                                hasCompletedTutorial = deps?.storageManager?.playerId != null,
                                isSubscribed = subscriptionState.isSubscribed,
                                isFreePeriodActive = subscriptionState.isFreePeriodActive,
                                showProButton = !subscriptionState.isSubscribed && !subscriptionState.isFreePeriodActive,
                                showProBanner = showProBanner.value && !subscriptionState.isSubscribed && !subscriptionState.isFreePeriodActive,
                                playerId = deps?.storageManager?.playerId ?: "",
                                storedDuel = deps?.storageManager?.storedDuel,
                                isPlayGamesAvailable = deps?.isPlayGamesAvailable ?: false,
                                isPlayGamesSignedIn = isPlayGamesSignedInState.value,
                                onStartTutorial = { nav.goTo(Screen.TUTORIAL) },
                                onStartZenvinex = { nav.goTo(Screen.DUEL_ZENVINEX) },
                                onStartClassic = { nav.goTo(Screen.DUEL_CLASSIC) },
                                onStartAllerRetour = { nav.goTo(Screen.DUEL_ALLER_RETOUR) },
                                onPlayVs = { nav.goTo(Screen.PVP_MENU) },
                                onDismissProBanner = { showProBanner.value = false },
                                onGoSubscription = { nav.goTo(Screen.SUBSCRIPTION) },
                                onUpgradeSubscription = { nav.goTo(Screen.UPGRADE_CONFIRMATION) },
                                isLocalTutorialMode = deps?.isAnonymous ?: true,
                                onStartLocalTutorial = { nav.goTo(Screen.TUTORIAL) },
                                onPlayBot = { showBotGameDialog = true },
                                onStartDuel = { nav.goToAllerRetour(sessionId = it) },
                                onContinueDuel = {
                                    resumeSessionId = it
                                    nav.goToAllerRetour(sessionId = it)
                                },
                                onOpenProfile = { nav.goTo(Screen.PROFILE) },
                                onOpenResults = { nav.goTo(Screen.RESULTS_HISTORY) },
                                onOpenFriends = { nav.goTo(Screen.FRIENDS) },
                                onLaunchPlayGamesSignIn = { playGamesManager.launchSignIn() },
                                onDismissStoredDuel = { deps?.storageManager?.clearDuelState() },
                            )
                            // onBack is null when there is no history to return to.
                            Screen.TUTORIAL -> TutorialScreen(
                                onPlayVs = { nav.goTo(Screen.PVP_MENU) },
                                onBack = if (nav.canGoBack) {{ nav.goBack() }} else null,
                            )
                            Screen.PVP_MENU -> PvPMenuScreen(
                                onQuickMatch = { nav.goTo(Screen.MATCHMAKING) },
                                onCreateRoom = { nav.goTo(Screen.WAITING_ROOM) },
                                onJoinRoom = { nav.goTo(Screen.LOBBY) },
                                onBack = { nav.goBack() },
                            )
                            // The three duel screens share one setup: dark theme uses the deep
                            // blue background with gold content, light theme uses green shades. A
                            // win submits XP and unlocks the achievement for reward.levelTo.
                            Screen.DUEL_ZENVINEX -> {
                                AllerRetourScreen(
                                    config = config,
                                    backgroundColor = if (config.isDarkTheme) ZenvinexDeepBlue900 else ZenvinexGreen50,
                                    contentColor = if (config.isDarkTheme) ZenvinexGold else ZenvinexGreenDeep,
                                    isFullWidth = isFullWidthScreen,
                                    onWin = { reward ->
                                        playGamesManager.submitXp(reward.xp, reward.levelTo)
                                        playGamesManager.unlockLevelAchievement(reward.levelTo)
                                    }
                                )
                            }
                            Screen.DUEL_CLASSIC -> {
                                AllerRetourScreen(
                                    config = config,
                                    backgroundColor = if (config.isDarkTheme) ZenvinexDeepBlue900 else ZenvinexGreen50,
                                    contentColor = if (config.isDarkTheme) ZenvinexGold else ZenvinexGreenDeep,
                                    isFullWidth = isFullWidthScreen,
                                    onWin = { reward ->
                                        playGamesManager.submitXp(reward.xp, reward.levelTo)
                                        playGamesManager.unlockLevelAchievement(reward.levelTo)
                                    }
                                )
                            }
                            Screen.DUEL_ALLER_RETOUR -> {
                                AllerRetourScreen(
                                    config = config,
                                    backgroundColor = if (config.isDarkTheme) ZenvinexDeepBlue900 else ZenvinexGreen50,
                                    contentColor = if (config.isDarkTheme) ZenvinexGold else ZenvinexGreenDeep,
                                    isFullWidth = isFullWidthScreen,
                                    onWin = { reward ->
                                        playGamesManager.submitXp(reward.xp, reward.levelTo)
                                        playGamesManager.unlockLevelAchievement(reward.levelTo)
                                    }
                                )
                            }
                            // Sign-in state comes from the shared flag, so it reflects the
                            // manager's current state.
                            Screen.PROFILE -> ProfileScreen(
                                isPlayGamesAvailable = deps?.isPlayGamesAvailable ?: false,
                                isPlayGamesSignedIn = isPlayGamesSignedInState.value,
                                onBack = { nav.goBack() },
                                onLogout = {
                                    scope.launch {
                                        // The stored duel is cleared before the auth logout, so no
                                        // duel state remains for the next player.
                                        deps?.storageManager?.clearDuelState()
                                        deps?.authManager?.logout()
                                        currentPlayer = null
                                        nav.goHome()
                                    }
                                },
                                onLaunchPlayGamesSignIn = { playGamesManager.launchSignIn() },
                                onGoSubscription = { nav.goTo(Screen.SUBSCRIPTION) },
                                onGoCosmetics = { nav.goTo(Screen.COSMETICS) },
                                onDismissStoredDuel = { deps?.storageManager?.clearDuelState() },
                                onUpdateNickname = { newName ->
                                    currentPlayer = currentPlayer?.copy(nickname = newName)
                                },
                            )
                            // Only a back action is wired; the history screen gets no data from
                            // App.
                            Screen.RESULTS_HISTORY -> ResultsHistoryScreen(
                                onBack = { nav.goBack() },
                            )
                            // Nothing is drawn for this screen; bot games start through
                            // BotGameModeDialog below.
                            Screen.BOT_GAME_MODE -> {}
                            Screen.SUBSCRIPTION -> {
                                SubscriptionScreen(
                                    state = subscriptionState,
                                    onSubscribe = { plan ->
                                        when (plan) {
                                            // Choosing the free plan starts no purchase.
                                            SubscriptionPlan.FREE -> {}
                                            else -> {
                                                // The billing manager's purchase flow is preferred.
                                                // The elvis falls back to the view model's purchase
                                                // when getBillingManager returns null, or when
                                                // launchPurchase itself yields null.
                                                val bm = subscriptionViewModel?.getBillingManager()
                                                bm?.launchPurchase(
                                                    plan = plan,
                                                    onSuccess = {},
                                                    onError = {}
                                                ) ?: subscriptionViewModel?.purchaseSubscription(plan)
                                            }
                                        }
                                    },
                                    onOpenTerms = { uriHandler.openUri("${AppConfig.BASE_URL}${PlatformStrings.TERMS_QUERY}") },
                                    onOpenPrivacy = { uriHandler.openUri("${AppConfig.BASE_URL}${PlatformStrings.PRIVACY_QUERY}") },
                                    onBack = {
                                        subscriptionViewModel?.clearError()
                                        nav.goBack()
                                    },
                                )
                            }
                            // Uses the same purchase fallback as the subscription screen but has
                            // no FREE check, so every plan passed in goes to purchase.
                            Screen.UPGRADE_CONFIRMATION -> {
                                UpgradeConfirmationScreen(
                                    state = subscriptionState,
                                    onPurchase = { plan ->
                                        subscriptionViewModel?.getBillingManager()?.launchPurchase(
                                            plan = plan,
                                            onSuccess = {},
                                            onError = {}
                                        ) ?: subscriptionViewModel?.purchaseSubscription(plan)
                                    },
                                    onBack = { nav.goBack() },
                                )
                            }
                            // Cosmetics are driven by the subscription tier from the shared
                            // subscription state.
                            Screen.COSMETICS -> {
                                CosmeticMenuScreen(
                                    subscriptionTier = subscriptionState.subscriptionTier,
                                    onBack = { nav.goBack() },
                                    onEquipTheme = {},
                                    onEquipPawn = {},
                                )
                            }
                            Screen.CLASSIC_CHALLENGE -> {
                                ClassicChallengeScreen(
                                    onBack = { nav.goBack() },
                                )
                            }
                            // A found match goes to the duel screen without a session id.
                            Screen.MATCHMAKING -> {
                                MatchMakingScreen(
                                    onCancel = { nav.goBack() },
                                    onMatchFound = { nav.goToAllerRetour() },
                                )
                            }
                            // The lobby stores PvP duel info for the joined room before moving to
                            // the active room.
                            Screen.LOBBY -> {
                                LobbyScreen(
                                    onJoinRoom = {
                                        pendingDuelInfo = DuelInfo.pvp(it)
                                        nav.goToActiveRoom(sessionId = it)
                                    },
                                    onBack = { nav.goBack() },
                                )
                            }
                            // The waiting room does the same when an opponent joins, using goTo
                            // with ACTIVE_ROOM.
                            Screen.WAITING_ROOM -> {
                                WaitingRoomScreen(
                                    onCancel = { nav.goBack() },
                                    onOpponentJoined = {
                                        pendingDuelInfo = DuelInfo.pvp(it)
                                        nav.goTo(Screen.ACTIVE_ROOM, sessionId = it)
                                    },
                                )
                            }
                            // onGameReady uses whatever session id an earlier step stored in
                            // pendingDuelInfo; if none was stored, the duel opens without one.
                            // Leaving goes to the PvP menu rather than back.
                            Screen.ACTIVE_ROOM -> {
                                ActiveRoomScreen(
                                    onLeave = { nav.goTo(Screen.PVP_MENU) },
                                    onGameReady = {
                                        nav.goToAllerRetour(sessionId = pendingDuelInfo?.sessionId)
                                    },
                                )
                            }
                            Screen.FRIENDS -> {
                                FriendsScreen(
                                    onBack = {
                                        nav.goBack()
                                    },
                                )
                            }
                            // Redeeming a code and dismissing both just pop back.
                            Screen.PROMO_CODE -> {
                                PromoCodeScreen(
                                    isPlayGamesAvailable = deps?.isPlayGamesAvailable ?: false,
                                    isPlayGamesSignedIn = isPlayGamesSignedInState.value,
                                    onDismiss = { nav.goBack() },
                                    onCodeRedeemed = { nav.goBack() },
                                    onLaunchPlayGamesSignIn = { playGamesManager.launchSignIn() },
                                )
                            }
                            else -> {}
                        }
                    }

                    // Sits below the weighted box. Back is enabled only away from HOME, and the
                    // two callbacks are positional: back, then home.
                    PlatformNavigationBar(
                        nav.current != Screen.HOME,
                        { nav.goBack() },
                        { nav.goHome() },
                    )
                }

                // Dialogs are composed after the Column, so they draw above the current screen.
                if (showBotGameDialog) {
                    BotGameModeDialog(
                        { showBotGameDialog = false },
                        { mode: String ->
                            showBotGameDialog = false
                            // The duel uses the difficulty index current at selection time, which
                            // may already come from the server's player level.
                            pendingDuelInfo = DuelInfo.bot(mode, botDifficultyIndex)
                            nav.goToAllerRetour()
                        },
                    )
                }

                // Shown while a gate is set. Both buttons clear it, and the first also opens the
                // subscription screen.
                freemiumGate?.let { gate ->
                    FreemiumGateDialog(
                        gate,
                        subscriptionState.details,
                        {
                            freemiumGate = null
                            nav.goTo(Screen.SUBSCRIPTION)
                        },
                        { freemiumGate = null },
                    )
                }

                // Shows the free-period end date, or empty text when there are no subscription
                // details.
                if (showFreePeriodPopup) {
                    AlertDialog(
                        onDismissRequest = { showFreePeriodPopup = false },
                        confirmButton = {
                            TextButton(onClick = { showFreePeriodPopup = false }) {
                                Text("OK")
                            }
                        },
                        title = { Text(stringResource(Res.string.free_period_title)) },
                        text = { Text(subscriptionState.details?.freePeriodEndDate.orEmpty()) },
                    )
                }

                // Stores the chosen game types, closes the dialog, and opens the duel screen.
                if (showDuelGameDialog) {
                    DuelGameTypesDialog(
                        { showDuelGameDialog = false },
                        { types: List<String> ->
                            selectedGameTypes = types
                            showDuelGameDialog = false
                            nav.goTo(Screen.DUEL_ZENVINEX)
                        },
                    )
                }
            }
        }
    }
}
