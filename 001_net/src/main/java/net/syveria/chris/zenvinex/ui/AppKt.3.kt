/*
 * Draws the whole app for one composition: it keeps the navigation stack, the signed-in player,
 * the subscription state and a set of flags as remembered state holders, and shows the screen that
 * the navigator currently points at. Start-up and background work runs in LaunchedEffect blocks
 * keyed on the player, the current screen and a few flags, so changing any key cancels that job
 * and starts it again. Screen callbacks and dialogs mostly pass the raw state holders to top-level
 * helper functions, which read and write them at click time. Dialogs for bot games, duel types,
 * freemium gates, the free period and the review prompt are drawn after the screen box, each shown
 * while its own flag or gate is set.
 */
package net.syveria.chris.zenvinex.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.russhwolf.settings.Settings
import kotlinx.coroutines.Dispatchers
import net.syveria.chris.zenvinex.billing.FreemiumGate
import net.syveria.chris.zenvinex.billing.FreemiumGateDialog
import net.syveria.chris.zenvinex.billing.SubscriptionRepository
import net.syveria.chris.zenvinex.billing.friendsGate
import net.syveria.chris.zenvinex.billing.rememberBillingManager
import net.syveria.chris.zenvinex.config.AppConfig
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.Player
import net.syveria.chris.zenvinex.network.models.PlayerLevels
import net.syveria.chris.zenvinex.playgames.PlayGamesManager
import net.syveria.chris.zenvinex.ui.components.ReviewPromptDialog
import net.syveria.chris.zenvinex.ui.components.ReviewPromptStore
import net.syveria.chris.zenvinex.ui.invitations.InvitationWatcher
import net.syveria.chris.zenvinex.ui.navigation.Navigator
import net.syveria.chris.zenvinex.ui.screens.AboutScreen
import net.syveria.chris.zenvinex.ui.screens.AdminScreen
import net.syveria.chris.zenvinex.ui.screens.AllerRetourDuelScreenEntry
import net.syveria.chris.zenvinex.ui.screens.AllerRetourGameScreenDemo
import net.syveria.chris.zenvinex.ui.screens.AuthScreen
import net.syveria.chris.zenvinex.ui.screens.ClassicDuelScreenEntry
import net.syveria.chris.zenvinex.ui.screens.ClassicGameScreenDemo
import net.syveria.chris.zenvinex.ui.screens.DuelScreenEntry
import net.syveria.chris.zenvinex.ui.screens.EloRulesScreen
import net.syveria.chris.zenvinex.ui.screens.EloScreen
import net.syveria.chris.zenvinex.ui.screens.FriendsScreen
import net.syveria.chris.zenvinex.ui.screens.GameScreenDemo
import net.syveria.chris.zenvinex.ui.screens.GamesScreen
import net.syveria.chris.zenvinex.ui.screens.HistoryScreen
import net.syveria.chris.zenvinex.ui.screens.HomeScreen
import net.syveria.chris.zenvinex.ui.screens.InterfaceScreen
import net.syveria.chris.zenvinex.ui.screens.LobbyScreenWithViewModel
import net.syveria.chris.zenvinex.ui.screens.ProbabilitiesScreen
import net.syveria.chris.zenvinex.ui.screens.ProfileScreen
import net.syveria.chris.zenvinex.ui.screens.RulesScreen
import net.syveria.chris.zenvinex.ui.screens.ScoresScreen
import net.syveria.chris.zenvinex.ui.screens.SoloScoresScreen
import net.syveria.chris.zenvinex.ui.screens.StatsScreen
import net.syveria.chris.zenvinex.ui.screens.SubscriptionScreen
import net.syveria.chris.zenvinex.ui.viewmodel.AuthViewModel
import net.syveria.chris.zenvinex.ui.viewmodel.SubscriptionScreenState
import net.syveria.chris.zenvinex.ui.viewmodel.SubscriptionViewModel
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.free_period_title
import zenvinex.composeapp.generated.resources.share_app_text

/**
 * Navigation of the whole program (content of [MainScreenNavigation]): the screen of [Navigator.current],
 * the start-up jobs and the dialogs drawn over the screens.
 */
@Composable
internal fun appContentBody(
    deps: AppDependencies,
    deepLinkParams: DeepLinkParams?,
    langVersionState: MutableState<Int>,
    uriHandler: UriHandler,
    config: AppConfig
) {
    // Remembered once, so the back stack survives recomposition; every screen branch, the back
    // handler and several effects read nav.current, and changing it both swaps the screen and
    // restarts the effects keyed on it.
    val nav = remember { Navigator() }
    // The state holders themselves are kept, not just delegated values, so that top-level helper
    // functions such as loadStartupSettings and onSignedOut can write to them. The delegated
    // var is only for reading and writing here.
    // Seeded from the stored session, so a player signed in earlier is still signed in; the solo
    // edition has no account.
    val currentPlayerState = remember {
        // With hasAuthentication off this stays null, so every callback below that requires a
        // player is passed as null and duel screens fall back to the player name "Joueur".
        mutableStateOf(if (config.hasAuthentication) deps.authManager.getCurrentPlayer() else null)
    }
    var currentPlayer by currentPlayerState

    // The billing manager is handed to the subscription view model built just below.
    val billingManager = rememberBillingManager()
    // Keyed on deps, so the view model is built once.
    val subscriptionViewModel: SubscriptionViewModel? = remember(deps) {
        SubscriptionViewModel(deps.apiClient, billingManager, SubscriptionRepository(Settings()))
    }
    // When there is no view model, a remembered holder with a default SubscriptionScreenState
    // stands in, so the gate helpers and the free-period text always receive a State to read, even
    // without billing.
    val subscriptionStateHolder = subscriptionViewModel?.state?.collectAsState()
        ?: remember { mutableStateOf(SubscriptionScreenState()) }
    // Reading this delegated value during composition makes the body recompose whenever the
    // subscription state changes, which keeps the details passed to HomeScreen and the freemium
    // dialog current.
    val subscriptionState by subscriptionStateHolder

    // State to show/hide duel game dialog for freemium
    val showDuelGameDialogState = remember { mutableStateOf(false) }

    // State to show/hide bot game dialog (vs bot/ordinateur)
    val showBotGameDialogState = remember { mutableStateOf(false) }
    // The delegated var lets the home button and the dialog's dismiss lambda set the flag
    // directly, while onBotGameConfirmed gets the holder itself so it can close the dialog.
    var showBotGameDialog by showBotGameDialogState

    // Set by the gate helpers; a non-null gate shows the freemium dialog below.
    val freemiumGateState = remember { mutableStateOf<FreemiumGate?>(null) }

    // State to store player levels
    val playerLevelsState = remember { mutableStateOf<PlayerLevels?>(null) }
    // Only read here, for HomeScreen; the start-up, duel-level, unauthorized and level-check
    // helpers write it through playerLevelsState.
    val playerLevels by playerLevelsState

    // This value seeds the dice colour only once. remember keeps the first value, and later
    // changes come only through applySettings and the start-up settings.
    val defaultDiceColor = "white"

    // Types de jeu choisis dans Home
    val selectedGameTypesState = remember { mutableStateOf<List<String>>(emptyList()) }
    // Filled by onDuelGameConfirmed from the duel-types dialog and read by the lobby screen; it
    // starts empty until the dialog is confirmed.
    val selectedGameTypes by selectedGameTypesState

    // Difficulté des bots pour les duels et le solo/vs bot
    val botDifficultyIndexState = remember { mutableStateOf(2) }
    // The index starts at 2, as the start-up settings set it for a signed-out player. With no
    // pending duel, the opponent is named "Bot${index + 1}", so the default opponent is "Bot3".
    val botDifficultyIndex by botDifficultyIndexState

    // État pour traquer si le joueur est connecté à Google Play Games
    val isPlayGamesSignedInState = remember { mutableStateOf(false) }

    // État pour stocker la couleur de dés sélectionnée
    val selectedDiceColorState = remember { mutableStateOf<String?>(defaultDiceColor) }
    val selectedDiceColor by selectedDiceColorState

    // Starts true and is only handed to loadStartupSettings and applySettings; no screen in this
    // function reads it.
    val automaticColorState = remember { mutableStateOf(true) }

    // État pour stocker le duel en attente de défi
    val pendingDuelInfoState = remember { mutableStateOf<DuelInfo?>(null) }
    // A null value means a bot duel: each duel screen then uses gameId "bot", youStart true and a
    // null backendType, and builds the opponent name from the bot index.
    val pendingDuelInfo by pendingDuelInfoState

    // Coroutines launched from this scope by the resume and join helpers run on
    // Dispatchers.Default, and the scope is cancelled when this composable leaves composition.
    val scope = rememberCoroutineScope { Dispatchers.Default }

    // Null while no Play Games manager is provided (always on the desktop). The Play Games
    // callbacks below are then passed as null.
    val playGamesManager: PlayGamesManager? = deps.playGamesManager

    // One resume id is shared by the solo and duel screens. The resume and join helpers set it,
    // and every back or replay path clears it, so the next screen opened does not resume the same
    // session again.
    val resumeSessionIdState = remember { mutableStateOf<String?>(null) }
    // Bumped by "New game" in a solo game-over dialog: the solo screen starts over with a fresh state.
    val soloRoundState = remember { mutableStateOf(0) }
    // Read by every game and duel screen as the session to resume; a null value starts a new game.
    val resumeSessionId by resumeSessionIdState

    // Pop-ups of the home screen
    val showFreePeriodPopupState = remember { mutableStateOf(false) }
    // Set to true by showReviewPromptAfterDelay; every button of the review dialog below sets it
    // back to false through its own path.
    val showReviewPromptState = remember { mutableStateOf(false) }
    // Remembered so the delayed prompt check and the "never ask again" button both work on the
    // same store instance.
    val reviewPromptStore = remember { ReviewPromptStore() }

    // Start-up jobs (old local games are cleaned in App): local sign-out on 401, player settings
    // and levels, subscription, presence, deep links, first-launch rules, home pop-ups.
    LaunchedEffect(deps, subscriptionViewModel) {
        // Keyed on deps and the view model, so the unauthorized handler is installed once and not
        // again on each recomposition.
        setupUnauthorizedHandler(deps, subscriptionViewModel, currentPlayerState, playerLevelsState)
    }
    // Runs at start and again on every sign-in or sign-out. A new player cancels a load still in
    // progress. Subscription details are fetched only while a player is signed in.
    LaunchedEffect(currentPlayer) {
        loadStartupSettings(deps, currentPlayerState, playerLevelsState, selectedDiceColorState, automaticColorState, botDifficultyIndexState, langVersionState)
        if (currentPlayer != null) subscriptionViewModel?.fetchSubscriptionDetails()
    }
    // Restarted on each change of player, so any heartbeat loop for the previous player is
    // cancelled when the player signs out or changes.
    LaunchedEffect(currentPlayer) { runHeartbeat(deps, currentPlayerState) }
    // Runs again on every screen change, giving loadDuelLevels the chance to refresh levels when
    // the current screen calls for them.
    LaunchedEffect(nav.current) { loadDuelLevels(nav, deps, currentPlayerState, playerLevelsState) }
    // Runs once with false at start and again whenever the Play Games sign-in flag flips, which
    // happens on the sign-in success callback and on sign-out below.
    LaunchedEffect(isPlayGamesSignedInState.value) { startPlayGamesSync(isPlayGamesSignedInState, deps) }
    // A deep link waiting on DeepLinkBus takes precedence over the one passed at launch; the
    // handling effect restarts whenever the chosen value differs from the previous one.
    val activeDeepLink = DeepLinkBus.pending ?: deepLinkParams
    LaunchedEffect(activeDeepLink) { handleDeepLink(activeDeepLink, nav, pendingDuelInfoState) }
    // Keyed on Unit, so the quick-start check runs once each time this composable enters
    // composition.
    LaunchedEffect(Unit) { showQuickstartIfNeeded(nav) }
    // The free-period pop-up is only for a free period the server reports.
    LaunchedEffect(nav.current, subscriptionState.details?.isFreePeriod) {
        // Because nav.current is also a key, a screen change cancels the running call and starts
        // it again, so any delay inside is counted from the latest screen change.
        if (subscriptionState.details?.isFreePeriod == true) showFreePeriodPopupAfterDelay(nav, showFreePeriodPopupState)
    }
    // Keyed on the free-period flag too, so opening or closing the free-period pop-up restarts the
    // review-prompt check; the helper receives that flag as well.
    LaunchedEffect(nav.current, showFreePeriodPopupState.value) {
        showReviewPromptAfterDelay(nav, reviewPromptStore, showFreePeriodPopupState, showReviewPromptState)
    }
    // The watcher is told whether the friends screen is showing; an invitation it reports is
    // opened as a pending duel through openPendingDuel.
    InvitationWatcher(deps.apiClient, currentPlayer, nav.current == Screen.FRIENDS) { info ->
        openPendingDuel(nav, pendingDuelInfoState, info)
    }
    // Back handling is enabled only while the navigator has somewhere to go back to; otherwise the
    // platform's default back behaviour applies.
    PlatformBackHandler(nav.canGoBack) { nav.goBack() }

    // The duel screens show two grids side by side and take the whole width.
    val isFullWidthScreen = nav.current in setOf(Screen.DUEL_ZENVINEX, Screen.DUEL_CLASSIC, Screen.DUEL_ALLER_RETOUR)

    // BoxWithConstraints supplies maxWidth, which sets the content width cap for wide screens.
    BoxWithConstraints {
        // Calcul de la largeur max du contenu pour les grands écrans
        val maxContentWidth = if (isFullWidthScreen) null else when {
            // The comparisons are strict. A 700 dp window gets 550 dp, an exactly 600 dp window
            // gets 450 dp and a 480 dp window gets no cap. Duel screens never get a cap, whatever
            // the width.
            maxWidth > 600.dp -> 550.dp
            maxWidth > 500.dp -> 450.dp
            else -> null
        }

        // Conteneur centré si max definie, sinon conteneur plein
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = if (maxContentWidth != null) Alignment.TopCenter else Alignment.TopStart
        ) {
            // Conteneur qui limite la largeur (ou remplit si null)
            Box(
                modifier = if (maxContentWidth != null) {
                    // The inner box is capped at the computed width, and the outer box's TopCenter
                    // alignment centres it horizontally.
                    Modifier
                        .widthIn(max = maxContentWidth)
                        .fillMaxHeight()
                } else {
                    // With no cap, the content takes the whole window and TopStart alignment
                    // applies.
                    Modifier.fillMaxSize()
                },
                contentAlignment = Alignment.TopStart
            ) {
                // Only the branch for the current screen is composed, so state remembered inside a
                // branch is dropped when navigation leaves it.
                when (nav.current) {
                    Screen.AUTH -> {
                        if (config.hasAuthentication) {
                            // Remembered inside the AUTH branch, so leaving the sign-in screen
                            // forgets this view model and coming back builds a fresh one with
                            // empty state.
                            val authViewModel = remember { AuthViewModel(deps.authManager, deps.googleAuthProvider) }
                            val authState by authViewModel.state.collectAsState()
                            // Kept as a State rather than a delegated value so handleAuthSuccess
                            // can read the latest value when the effect runs.
                            val authSuccess = authViewModel.authSuccess.collectAsState()

                            // Keyed on authSuccess, so the effect runs again whenever the view
                            // model publishes a new value. A null value does nothing. A non-null
                            // player is stored as the current player and sends the user home.
                            // E-mail and Google sign-in both report their player this way.
                            LaunchedEffect(authSuccess.value) {
                                handleAuthSuccess(authSuccess, nav, authViewModel, currentPlayerState)
                            }

                            // The actions object is rebuilt only when the view model instance
                            // changes.
                            AuthScreen(
                                state = authState,
                                actions = remember(authViewModel) { AuthActions(authViewModel) },
                                onBack = { nav.goBack() }
                            )
                        } else {
                            // When authentication is off, the AUTH screen is never drawn. Navigation
                            // switches to HOME, and the next pass shows the home screen instead.
                            LaunchedEffect(Unit) { nav.goHome() }
                        }
                    }
                    // Optional callbacks are null when their condition fails. For example, with
                    // authentication on but no player signed in, the duel, friends, profile,
                    // history, Elo and subscription callbacks are null, while bot play, auth and
                    // the level check stay set.
                    Screen.HOME -> {
                        // Both onVsFriendClick and onFriendsClick go through onFriendsClicked, so
                        // both home entries to the friends screen pass the same freemium check.
                        HomeScreen(
                            config = config,
                            onZenvinexClick = { nav.goTo(Screen.GAME_ZENVINEX) },
                            onClassicClick = { nav.goTo(Screen.GAME_CLASSIC) },
                            onAllerRetourClick = { nav.goTo(Screen.GAME_ALLER_RETOUR) },
                            onJouerDuelClick = if (config.hasAuthentication && currentPlayer != null) {
                                { diceList -> onDuelGatesChecked(subscriptionStateHolder, showDuelGameDialogState, freemiumGateState, diceList) }
                            } else null,
                            onVsBotClick = if (config.hasAuthentication) {
                                { showBotGameDialog = true }
                            } else null,
                            onVsFriendClick = if (config.hasAuthentication && currentPlayer != null) {
                                { onFriendsClicked(nav, subscriptionStateHolder, freemiumGateState) }
                            } else null,
                            onRulesClick = {
                                nav.goTo(Screen.RULES)
                            },
                            onInterfaceClick = if (config.hasAuthentication) {
                                { nav.goTo(Screen.INTERFACE) }
                            } else null,
                            onEloRulesClick = {
                                nav.goTo(Screen.ELO_RULES)
                            },
                            onProbabilitiesClick = {
                                nav.goTo(Screen.PROBABILITIES)
                            },
                            onAboutClick = {
                                nav.goTo(Screen.ABOUT)
                            },
                            onStatsClick = {
                                nav.goTo(Screen.STATS)
                            },
                            onGamesClick = if (config.hasMultiplayer) {
                                { nav.goTo(Screen.GAMES) }
                            } else null,
                            onAuthClick = if (config.hasAuthentication) {
                                { nav.goTo(Screen.AUTH) }
                            } else null,
                            currentPlayer = currentPlayer,
                            playerLevels = playerLevels,
                            onCheckLevelsClick = if (config.hasAuthentication) {
                                { loadPlayerLevels(deps, subscriptionViewModel, playerLevelsState) }
                            } else null,
                            onScoresClick = {
                                if (config.hasAuthentication) nav.goTo(Screen.SCORES) else nav.goTo(Screen.SOLO_SCORES)
                            },
                            onEloClick = if (config.hasAuthentication && currentPlayer != null) {
                                { nav.goTo(Screen.ELO) }
                            } else null,
                            onProfileClick = if (config.hasAuthentication && currentPlayer != null) {
                                { nav.goTo(Screen.PROFILE) }
                            } else null,
                            onFriendsClick = if (config.hasAuthentication && currentPlayer != null) {
                                { onFriendsClicked(nav, subscriptionStateHolder, freemiumGateState) }
                            } else null,
                            onHistoryClick = if (config.hasAuthentication && currentPlayer != null) {
                                { nav.goTo(Screen.HISTORY) }
                            } else null,
                            onSubscriptionClick = if (config.hasAuthentication && currentPlayer != null) {
                                { nav.goTo(Screen.SUBSCRIPTION) }
                            } else null,
                            onAdminClick = if (isAdmin(currentPlayer)) {
                                { nav.goTo(Screen.ADMIN) }
                            } else null,
                            isPlayGamesSignedIn = isPlayGamesSignedInState.value,
                            onPlayGamesSignIn = playGamesManager?.let {
                                {
                                    // A successful sign-in flips the flag, which restarts the Play
                                    // Games sync effect above; a failure only goes to
                                    // onSignInError and leaves the flag false.
                                    it.signIn(
                                        onSuccess = { isPlayGamesSignedInState.value = true },
                                        onError = { error -> onSignInError(error) }
                                    )
                                }
                            },
                            onPlayGamesSignOut = playGamesManager?.let {
                                {
                                    // The manager is signed out first, and then the flag is
                                    // cleared; clearing the flag restarts the sync effect with a
                                    // false value.
                                    it.signOut()
                                    isPlayGamesSignedInState.value = false
                                }
                            },
                            onShowAchievements = playGamesManager?.let {
                                { it.showAchievements() }
                            },
                            onShowLeaderboards = playGamesManager?.let {
                                { it.showLeaderboards() }
                            },
                            subscriptionDetails = subscriptionState.details,
                            onSubscriptionSync = if (currentPlayer != null) {
                                {
                                    // Subscription sync reuses the level loader, which also
                                    // receives the subscription view model, so both are refreshed
                                    // by the same call used for the level check.
                                    loadPlayerLevels(deps, subscriptionViewModel, playerLevelsState)
                                }
                            } else null
                        )
                    }
                    // Bumping soloRoundState changes the key, so Compose drops this screen's
                    // remembered state and builds a fresh game. onReplay clears the resume id
                    // first so the new round does not reopen the saved session.
                    Screen.GAME_ZENVINEX -> {
                        key(soloRoundState.value) { GameScreenDemo(
                            playerName = currentPlayer?.username ?: "Joueur",
                            playerPhotoUrl = currentPlayer?.photoUrl,
                            diceColor = selectedDiceColor,
                            // A game chosen in the Games list; cleared on leaving.
                            resumeSessionId = resumeSessionId,
                            onBack = { resumeSessionIdState.value = null; nav.goBack() },
                            onReplay = { resumeSessionIdState.value = null; soloRoundState.value++ }
                        ) }
                    }
                    // Shares the same round counter as the other solo modes; the counter is never
                    // reset, only increased.
                    Screen.GAME_CLASSIC -> {
                        key(soloRoundState.value) { ClassicGameScreenDemo(
                            playerName = currentPlayer?.username ?: "Joueur",
                            playerPhotoUrl = currentPlayer?.photoUrl,
                            diceColor = selectedDiceColor,
                            // A game chosen in the Games list; cleared on leaving.
                            resumeSessionId = resumeSessionId,
                            onBack = { resumeSessionIdState.value = null; nav.goBack() },
                            onReplay = { resumeSessionIdState.value = null; soloRoundState.value++ }
                        ) }
                    }
                    // Same pattern as the other two solo modes: back clears the resume id and
                    // leaves, and replay clears it and restarts the round.
                    Screen.GAME_ALLER_RETOUR -> {
                        key(soloRoundState.value) { AllerRetourGameScreenDemo(
                            playerName = currentPlayer?.username ?: "Joueur",
                            playerPhotoUrl = currentPlayer?.photoUrl,
                            diceColor = selectedDiceColor,
                            // A game chosen in the Games list; cleared on leaving.
                            resumeSessionId = resumeSessionId,
                            onBack = { resumeSessionIdState.value = null; nav.goBack() },
                            onReplay = { resumeSessionIdState.value = null; soloRoundState.value++ }
                        ) }
                    }
                    // The screens with only a back action keep no state of their own here; going
                    // back pops the navigator.
                    Screen.RULES -> {
                        RulesScreen(onBack = { nav.goBack() })
                    }
                    Screen.INTERFACE -> {
                        InterfaceScreen(onBack = { nav.goBack() })
                    }
                    Screen.ELO_RULES -> {
                        EloRulesScreen(onBack = { nav.goBack() })
                    }
                    Screen.PROBABILITIES -> {
                        ProbabilitiesScreen(onBack = { nav.goBack() })
                    }
                    Screen.ABOUT -> {
                        AboutScreen(onBack = { nav.goBack() })
                    }
                    // Home only opens SCORES when authentication is on; otherwise its scores
                    // button opens SOLO_SCORES instead.
                    Screen.SCORES -> {
                        ScoresScreen(onBack = { nav.goBack() })
                    }
                    Screen.ELO -> {
                        EloScreen(onBack = { nav.goBack() })
                    }
                    Screen.PROFILE -> {
                        // Sign-out runs in two steps, in order: onLogout clears the session,
                        // subscription and levels, and then onSignedOut updates the player and
                        // navigation.
                        ProfileScreen(
                            onBack = { nav.goBack() },
                            onSignOut = {
                                onLogout(deps, subscriptionViewModel, currentPlayerState, playerLevelsState)
                                onSignedOut(nav, currentPlayerState)
                            },
                            onGameClick = { savedGame -> onResumeGame(deps, scope, nav, pendingDuelInfoState, resumeSessionIdState, savedGame) },
                            onDuelSettingsChange = { difficulty, diceColor, automaticColorParam ->
                                applySettings(botDifficultyIndexState, selectedDiceColorState, automaticColorState, difficulty, diceColor, automaticColorParam)
                            },
                            onLangVersionChange = { language -> applyLanguage(langVersionState, language) },
                            onSubscriptionClick = { nav.goTo(Screen.SUBSCRIPTION) }
                        )
                    }
                    // A friend game passes its id, opponent, type, starting side and photo to
                    // startFriendDuel, which stores them as the pending duel read by the duel
                    // screens.
                    Screen.FRIENDS -> {
                        FriendsScreen(
                            onBack = { nav.goBack() },
                            onStartGame = { gameId, opponentName, gameType, youStart, opponentPhotoUrl -> startFriendDuel(nav, pendingDuelInfoState, gameId, opponentName, gameType, youStart, opponentPhotoUrl) }
                        )
                    }
                    Screen.SOLO_SCORES -> {
                        SoloScoresScreen(onBack = { nav.goBack() })
                    }
                    // The lobby receives the game types chosen in the duel-types dialog, and its
                    // friends button uses the same freemium check as the home screen.
                    Screen.LOBBY -> {
                        LobbyScreenWithViewModel(
                            onDefierClick = { gameId, opponentName, youStart, gameType, opponentPhotoUrl -> startDuel(nav, pendingDuelInfoState, gameId, opponentName, youStart, gameType, opponentPhotoUrl) },
                            onRejoinDuelClick = { gameId, opponentName, gameType -> joinDuel(deps, scope, nav, resumeSessionIdState, pendingDuelInfoState, gameId, opponentName, gameType) },
                            onBotGameClick = { gameType -> startBotDuel(nav, subscriptionStateHolder, botDifficultyIndexState, pendingDuelInfoState, freemiumGateState, gameType) },
                            onBackClick = { nav.goBack() },
                            onFriendsClick = { onFriendsClicked(nav, subscriptionStateHolder, freemiumGateState) },
                            onHistoryClick = { nav.goTo(Screen.HISTORY) },
                            selectedGameTypes = selectedGameTypes,
                            canChallengeFriends = { friendsGate(subscriptionState.details).also { freemiumGateState.value = it } == null }
                        )
                    }
                    // With no pending duel and a bot index of 0, this screen gets gameId "bot",
                    // botLevel 0, opponent "Bot1" and youStart true.
                    Screen.DUEL_ZENVINEX -> {
                        DuelScreenEntry(
                            gameId = pendingDuelInfo?.gameId ?: "bot",
                            botLevel = botDifficultyIndex,
                            opponentName = pendingDuelInfo?.opponentName ?: "Bot${botDifficultyIndex + 1}",
                            opponentPhotoUrl = pendingDuelInfo?.opponentPhotoUrl,
                            youStart = pendingDuelInfo?.youStart ?: true,
                            resumeSessionId = resumeSessionId,
                            backendType = pendingDuelInfo?.backendType,
                            diceColor = selectedDiceColor,
                            onBack = { clearDuelAndGoHome(nav, pendingDuelInfoState, resumeSessionIdState) }
                        )
                    }
                    // Same inputs as the other duel screens, but back goes through
                    // clearDuelAndGoHomeSecond.
                    Screen.DUEL_CLASSIC -> {
                        ClassicDuelScreenEntry(
                            gameId = pendingDuelInfo?.gameId ?: "bot",
                            botLevel = botDifficultyIndex,
                            opponentName = pendingDuelInfo?.opponentName ?: "Bot${botDifficultyIndex + 1}",
                            opponentPhotoUrl = pendingDuelInfo?.opponentPhotoUrl,
                            youStart = pendingDuelInfo?.youStart ?: true,
                            resumeSessionId = resumeSessionId,
                            backendType = pendingDuelInfo?.backendType,
                            diceColor = selectedDiceColor,
                            onBack = { clearDuelAndGoHomeSecond(nav, pendingDuelInfoState, resumeSessionIdState) }
                        )
                    }
                    // Back goes through clearDuelAndGoHomeThird, the third variant of the
                    // clear-and-go-home helpers.
                    Screen.DUEL_ALLER_RETOUR -> {
                        AllerRetourDuelScreenEntry(
                            gameId = pendingDuelInfo?.gameId ?: "bot",
                            botLevel = botDifficultyIndex,
                            opponentName = pendingDuelInfo?.opponentName ?: "Bot${botDifficultyIndex + 1}",
                            opponentPhotoUrl = pendingDuelInfo?.opponentPhotoUrl,
                            youStart = pendingDuelInfo?.youStart ?: true,
                            resumeSessionId = resumeSessionId,
                            backendType = pendingDuelInfo?.backendType,
                            diceColor = selectedDiceColor,
                            onBack = { clearDuelAndGoHomeThird(nav, pendingDuelInfoState, resumeSessionIdState) }
                        )
                    }
                    Screen.HISTORY -> {
                        HistoryScreen(onBack = { nav.goBack() })
                    }
                    Screen.ADMIN -> {
                        AdminScreen(onBack = { nav.goBack() })
                    }
                    Screen.STATS -> {
                        StatsScreen(onBack = { nav.goBack() })
                    }
                    // Games opened from the saved-games list go through onResumeSavedGame, not the
                    // profile's onResumeGame.
                    Screen.GAMES -> {
                        GamesScreen(
                            onBack = { nav.goBack() },
                            onGameClick = { game ->
                                onResumeSavedGame(deps, scope, nav, pendingDuelInfoState, resumeSessionIdState, game)
                            }
                        )
                    }
                    // The view model is a local val, so the null check lets the callbacks below
                    // call it directly.
                    Screen.SUBSCRIPTION -> {
                        if (subscriptionViewModel != null) {
                            SubscriptionScreen(
                                state = subscriptionState,
                                onProductClick = { productId ->
                                    purchase(subscriptionViewModel, productId)
                                },
                                onRestoreClick = {
                                    subscriptionViewModel.restorePurchases()
                                },
                                onBackClick = { nav.goBack() },
                                onDismissError = { subscriptionViewModel.clearError() },
                                onDismissSuccess = { subscriptionViewModel.clearPurchaseResult() }
                            )
                        } else {
                            // When billing is unavailable, a centred message replaces the
                            // subscription screen, and back navigation still works through the
                            // platform back handler.
                            Box(
                                Modifier.fillMaxSize(),
                                contentAlignment = Alignment.Center
                            ) {
                                Text("Abonnement non disponible", textAlign = TextAlign.Center)
                            }
                        }
                    }
                }
            }
        }
    }

    // Dialogs drawn over the current screen
    if (showBotGameDialog) {
        // The dialogs come after the screen box, so they sit above whichever screen is current.
        // The bot dialog's choice goes to onBotGameConfirmed, which can close the dialog, set up
        // the bot duel or raise a freemium gate.
        BotGameModeDialog(
            onDismiss = { showBotGameDialog = false },
            onSelectMode = { gameType ->
                onBotGameConfirmed(nav, showBotGameDialogState, subscriptionStateHolder, botDifficultyIndexState, pendingDuelInfoState, freemiumGateState, gameType)
            }
        )
    }
    // Opened by onDuelGatesChecked from the home duel button; a confirmed choice goes to
    // onDuelGameConfirmed along with the holder for the selected game types.
    if (showDuelGameDialogState.value) {
        DuelGameTypesDialog(
            onDismiss = { showDuelGameDialogState.value = false },
            onConfirm = { types -> onDuelGameConfirmed(nav, showDuelGameDialogState, selectedGameTypesState, types) }
        )
    }
    // Any helper that stores a gate opens this dialog, including the lobby's canChallengeFriends
    // check. Dismissing it clears the gate, and upgrading goes through onFreemiumGateSubscribe.
    freemiumGateState.value?.let { gate ->
        FreemiumGateDialog(
            gate = gate,
            details = subscriptionState.details,
            onUpgrade = { onFreemiumGateSubscribe(nav, freemiumGateState) },
            onDismiss = { freemiumGateState.value = null }
        )
    }
    // Shown once the delayed free-period check sets the flag; dismissing it clears the flag, which
    // restarts the review-prompt effect.
    if (showFreePeriodPopupState.value) {
        AlertDialog(
            onDismissRequest = { showFreePeriodPopupState.value = false },
            title = { Text(stringResource(Res.string.free_period_title)) },
            text = { FreePeriodPopupText(subscriptionStateHolder) },
            confirmButton = { FreePeriodPopupConfirmButton(showFreePeriodPopupState) }
        )
    }
    if (showReviewPromptState.value) {
        // stringResource is composable, so the share text is resolved here during composition; the
        // click lambda that uses it runs outside composition.
        val shareText = stringResource(Res.string.share_app_text)
        // Every action closes the prompt. Only "never ask again" also records that choice in the
        // review store.
        ReviewPromptDialog(
            onNoterClick = { rateApp(uriHandler, showReviewPromptState) },
            onPartagerClick = { shareApp(shareText, showReviewPromptState) },
            onPlusTard = { showReviewPromptState.value = false },
            onNePlusDemander = { neverAskReviewAgain(reviewPromptStore, showReviewPromptState) }
        )
    }
}
