package net.syveria.chris.zenvinex.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import net.syveria.chris.zenvinex.config.AppConfig
import net.syveria.chris.zenvinex.config.BrandConfig
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.Player
import net.syveria.chris.zenvinex.network.models.PlayerLevels
import net.syveria.chris.zenvinex.playgames.PlayGamesManager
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

@Composable
fun App(isFullWidthScreen: Boolean = false) {
    val config = AppConfig.current
    val nav = remember { Navigator() }
    // The state holders themselves are kept, not just delegated values, so that top-level helper
    // functions such as loadPlayerLevels and onProfileRequested can write to them. The delegated
    // var is only for reading and writing here.
    val currentPlayerState = remember { mutableStateOf<Player?>(null) }
    var currentPlayer by currentPlayerState

    val deps = remember { AppDependencies.getInstance() }

    // Keyed on deps, which is itself remembered once, so the view model is built once. It is null
    // whenever dependencies are unavailable.
    val subscriptionViewModel = remember(deps) {
        deps?.let { SubscriptionViewModel(it.billingClient, it.subscriptionRepository) }
    }
    // Without a view model, a default SubscriptionScreenState stands in, so
    // subscriptionState.details can always be read on the home screen.
    val subscriptionStateHolder = subscriptionViewModel?.state?.collectAsState()
        ?: remember { mutableStateOf(SubscriptionScreenState()) }
    val subscriptionState by subscriptionStateHolder

    // State to show/hide duel game dialog for freemium
    val showDuelGameDialogState = remember { mutableStateOf(false) }

    // State to show/hide bot game dialog (vs bot/ordinateur)
    val showBotGameDialogState = remember { mutableStateOf(false) }
    var showBotGameDialog by showBotGameDialogState

    // freemiumGateState is never read in this function. It is only handed to the gate helpers,
    // which can set it.
    val freemiumGateState = remember { mutableStateOf(false) }

    // State to store player levels
    val playerLevelsState = remember { mutableStateOf<PlayerLevels?>(null) }
    val playerLevels by playerLevelsState

    val uriHandler = LocalUriHandler.current

    // This value seeds the dice colour only once. remember keeps the first value, and later
    // changes come only through onDuelSettingsChanged.
    val defaultDiceColor = when (config.brand) {
        BrandConfig.WESTERNSDICE -> "brown"
        BrandConfig.DICEPOKER -> "dark-blue"
        else -> "white"
    }

    // Types de jeu choisis dans Home
    var selectedGameTypes by remember { mutableStateOf<List<String>>(emptyList()) }

    // Difficulté des bots pour les duels et le solo/vs bot
    val botDifficultyIndexState = remember { mutableStateOf(1) }
    // The index starts at 1. With no pending duel, the opponent is named "Bot${index + 1}", so the
    // default opponent is "Bot2".
    val botDifficultyIndex by botDifficultyIndexState

    // État pour traquer si le joueur est connecté à Google Play Games
    val isPlayGamesSignedInState = remember { mutableStateOf(false) }

    // État pour stocker la couleur de dés sélectionnée
    val selectedDiceColorState = remember { mutableStateOf(defaultDiceColor) }
    val selectedDiceColor by selectedDiceColorState

    val automaticColorState = remember { mutableStateOf(true) }

    // État pour stocker le duel en attente de défi
    val pendingDuelInfoState = remember { mutableStateOf<DuelInfo?>(null) }
    val pendingDuelInfo by pendingDuelInfoState

    // Coroutines launched from this scope run on Dispatchers.Default. They are cancelled when App
    // leaves composition, which also cancels any work the helper functions started with it.
    val scope = rememberCoroutineScope { Dispatchers.Default }

    // Null when dependencies are missing. The Play Games callbacks below are then passed as null.
    val playGamesManager: PlayGamesManager? = deps?.playGamesManager

    // This session id is set by the game-selection helpers and passed unchanged to every duel
    // screen. The duel start helpers receive its state holder as well.
    val resumeSessionIdState = remember { mutableStateOf<String?>(null) }
    val resumeSessionId by resumeSessionIdState

    // État pour la langue
    val langVersionState = remember { mutableStateOf(Localization.getDefaultVersion()) }

    BoxWithConstraints {
        // Calcul de la largeur max du contenu pour les grands écrans
        val maxContentWidth = if (isFullWidthScreen) null else when {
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
                    Modifier
                        .widthIn(max = maxContentWidth)
                        .fillMaxHeight()
                } else {
                    Modifier.fillMaxSize()
                },
                contentAlignment = Alignment.TopStart
            ) {
                // Only the branch for nav.current is composed. State remembered inside a branch,
                // such as the auth view model, is dropped when navigation leaves that screen.
                when (nav.current) {
                    Screen.AUTH -> {
                        if (config.hasAuthentication && deps != null) {
                            // Remembered without keys inside this branch, so the view model lives
                            // only while AUTH is the current screen. It is rebuilt on every return
                            // to AUTH.
                            val authViewModel = remember { AuthViewModel(deps.authManager, deps.googleAuthProvider) }
                            val authState by authViewModel.state.collectAsState()
                            val authSuccess by authViewModel.authSuccess.collectAsState()

                            // Keyed on authSuccess, so the effect runs again whenever the view
                            // model publishes a new value. A null value does nothing. A non-null
                            // player is stored as the current player and sends the user home.
                            LaunchedEffect(authSuccess) {
                                val player = authSuccess
                                if (player != null) {
                                    currentPlayer = player
                                    nav.goHome()
                                }
                            }

                            // Google sign-in reports its player through this callback rather than
                            // authSuccess, so both paths set currentPlayer and go home in the same
                            // way.
                            AuthScreen(
                                state = authState,
                                actions = authScreenActions(authViewModel),
                                onGoogleSignInSuccess = { player ->
                                    currentPlayer = player
                                    nav.goHome()
                                }
                            )
                        } else {
                            // When authentication is off or no dependencies exist, the AUTH screen
                            // is never drawn. Navigation switches to HOME during this composition,
                            // and the next pass shows the home screen instead.
                            nav.goHome()
                        }
                    }
                    Screen.HOME -> {
                        HomeScreen(
                            config = config,
                            onZenvinexClick = { nav.goTo(Screen.GAME_ZENVINEX) },
                            onClassicClick = { nav.goTo(Screen.GAME_CLASSIC) },
                            onAllerRetourClick = { nav.goTo(Screen.GAME_ALLER_RETOUR) },
                            onJouerDuelClick = if (config.hasAuthentication) {
                                { diceList -> onGameTypesSelected(subscriptionStateHolder, showDuelGameDialogState, freemiumGateState, diceList) }
                            } else null,
                            onVsBotClick = if (config.hasAuthentication) {
                                { showBotGameDialog = true }
                            } else null,
                            onVsObviClick = if (config.hasAuthentication) {
                                { handleDuelGate(nav, subscriptionStateHolder, freemiumGateState) }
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
                                { loadPlayerLevels(deps, subscriptionViewModel, currentPlayerState, playerLevelsState) }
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
                                { nav.goTo(Screen.FRIENDS) }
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
                            onUrlClick = { url ->
                                openLink(uriHandler, url)
                            },
                            isPlayGamesSignedIn = isPlayGamesSignedInState.value,
                            onPlayGamesSignIn = playGamesManager?.let {
                                {
                                    // Only a successful sign-in marks the player as signed in. A
                                    // failure leaves the flag unchanged and reports the error.
                                    it.signIn(
                                        onSuccess = { isPlayGamesSignedInState.value = true },
                                        onFailure = { error -> onSignInError(error) }
                                    )
                                }
                            },
                            onPlayGamesSignOut = playGamesManager?.let {
                                {
                                    // The flag is cleared right after signOut is called. It does
                                    // not wait for any result.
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
                            onSubscriptionSync = if (currentPlayer != null && deps != null) {
                                {
                                    syncSubscriptionFromServer(deps, subscriptionViewModel, playerLevelsState)
                                }
                            } else null
                        )
                    }
                    Screen.GAME_ZENVINEX -> {
                        // When no player is signed in, the demo screens use the name "Joueur" and
                        // no avatar.
                        GameScreenDemo(
                            joueurName = currentPlayer?.username ?: "Joueur",
                            joueurAvatar = currentPlayer?.photoUrl,
                            diceColor = selectedDiceColor,
                            onBackToHome = { nav.goBack() }
                        )
                    }
                    Screen.GAME_CLASSIC -> {
                        ClassicGameScreenDemo(
                            joueurName = currentPlayer?.username ?: "Joueur",
                            joueurAvatar = currentPlayer?.photoUrl,
                            diceColor = selectedDiceColor,
                            onBackToHome = { nav.goBack() }
                        )
                    }
                    Screen.GAME_ALLER_RETOUR -> {
                        AllerRetourGameScreenDemo(
                            joueurName = currentPlayer?.username ?: "Joueur",
                            joueurAvatar = currentPlayer?.photoUrl,
                            diceColor = selectedDiceColor,
                            onBackToHome = { nav.goBack() }
                        )
                    }
                    Screen.RULES -> {
                        RulesScreen(onBackToHome = { nav.goBack() })
                    }
                    Screen.INTERFACE -> {
                        InterfaceScreen(onBackToHome = { nav.goBack() })
                    }
                    Screen.ELO_RULES -> {
                        EloRulesScreen(onBackToHome = { nav.goBack() })
                    }
                    Screen.PROBABILITIES -> {
                        ProbabilitiesScreen(onBackToHome = { nav.goBack() })
                    }
                    Screen.ABOUT -> {
                        AboutScreen(onBackToHome = { nav.goBack() })
                    }
                    Screen.SCORES -> {
                        ScoresScreen(onBackToHome = { nav.goBack() })
                    }
                    Screen.ELO -> {
                        EloScreen(onBackToHome = { nav.goBack() })
                    }
                    Screen.PROFILE -> {
                        ProfileScreen(
                            onBackToHome = { nav.goBack() },
                            onSignOut = { onProfileRequested(nav, currentPlayerState) },
                            onGameClick = { savedGame -> onSavedGameSelected(deps, scope, nav, pendingDuelInfoState, resumeSessionIdState, savedGame) },
                            onDuelSettingsChange = { difficulty, diceColor, automaticColorParam ->
                                onDuelSettingsChanged(botDifficultyIndexState, selectedDiceColorState, automaticColorState, difficulty, diceColor, automaticColorParam)
                            },
                            onLangVersionChange = { version -> onLangVersionChanged(langVersionState, version) },
                            onSubscriptionClick = { nav.goTo(Screen.SUBSCRIPTION) }
                        )
                    }
                    Screen.FRIENDS -> {
                        FriendsScreen(
                            onBackToHome = { nav.goBack() },
                            onDefierClick = { opponentId, opponentName, opponentPhotoUrl, isDualite, subMode -> onFriendChallenge(nav, pendingDuelInfoState, opponentId, opponentName, opponentPhotoUrl, isDualite, subMode) }
                        )
                    }
                    Screen.SOLO_SCORES -> {
                        SoloScoresScreen(onBackToHome = { nav.goBack() })
                    }
                    Screen.LOBBY -> {
                        val validatedTypes = selectedGameTypes
                        LobbyScreenWithViewModel(
                            onDefierClick = { opponentId, opponentName, opponentIsBot, botDifficulty, subMode -> onLobbyChallenge(nav, pendingDuelInfoState, opponentId, opponentName, opponentIsBot, botDifficulty, subMode) },
                            onInviterClick = { backendType, difficulty, dice -> onLobbyInvite(deps, scope, nav, resumeSessionIdState, pendingDuelInfoState, backendType, difficulty, dice) },
                            onRejoindreClick = { backendType -> onLobbyJoin(nav, subscriptionStateHolder, botDifficultyIndexState, pendingDuelInfoState, freemiumGateState, backendType) },
                            onBackClick = { nav.goBack() },
                            onFriendsClick = { nav.goTo(Screen.FRIENDS) },
                            onHistoryClick = { nav.goTo(Screen.HISTORY) },
                            selectedGameTypes = validatedTypes
                        )
                    }
                    Screen.DUEL_ZENVINEX -> {
                        DuelScreenEntry(
                            gameId = pendingDuelInfo?.gameId ?: "bot",
                            botDifficultyIndex = botDifficultyIndex,
                            opponentName = pendingDuelInfo?.opponentName ?: "Bot${botDifficultyIndex + 1}",
                            opponentAvatar = pendingDuelInfo?.opponentPhotoUrl,
                            youStart = pendingDuelInfo?.youStart ?: true,
                            resumeSessionId = resumeSessionId,
                            backendType = pendingDuelInfo?.backendType,
                            selectedDiceColor = selectedDiceColor,
                            onBackToHome = { onDuelStart(nav, pendingDuelInfoState, resumeSessionIdState) }
                        )
                    }
                    Screen.DUEL_CLASSIC -> {
                        ClassicDuelScreenEntry(
                            gameId = pendingDuelInfo?.gameId ?: "bot",
                            botDifficultyIndex = botDifficultyIndex,
                            opponentName = pendingDuelInfo?.opponentName ?: "Bot${botDifficultyIndex + 1}",
                            opponentAvatar = pendingDuelInfo?.opponentPhotoUrl,
                            youStart = pendingDuelInfo?.youStart ?: true,
                            resumeSessionId = resumeSessionId,
                            backendType = pendingDuelInfo?.backendType,
                            selectedDiceColor = selectedDiceColor,
                            onBackToHome = { onClassicDuelStart(nav, pendingDuelInfoState, resumeSessionIdState) }
                        )
                    }
                    Screen.DUEL_ALLER_RETOUR -> {
                        AllerRetourDuelScreenEntry(
                            gameId = pendingDuelInfo?.gameId ?: "bot",
                            botDifficultyIndex = botDifficultyIndex,
                            opponentName = pendingDuelInfo?.opponentName ?: "Bot${botDifficultyIndex + 1}",
                            opponentAvatar = pendingDuelInfo?.opponentPhotoUrl,
                            youStart = pendingDuelInfo?.youStart ?: true,
                            resumeSessionId = resumeSessionId,
                            backendType = pendingDuelInfo?.backendType,
                            selectedDiceColor = selectedDiceColor,
                            onBackToHome = { onAllerRetourDuelStart(nav, pendingDuelInfoState, resumeSessionIdState) }
                        )
                    }
                    Screen.HISTORY -> {
                        HistoryScreen(onBackToHome = { nav.goBack() })
                    }
                    Screen.ADMIN -> {
                        AdminScreen(onBackToHome = { nav.goBack() })
                    }
                    Screen.STATS -> {
                        StatsScreen(onBackToHome = { nav.goBack() })
                    }
                    Screen.GAMES -> {
                        GamesScreen(
                            onBackToHome = { nav.goBack() },
                            onGameClick = { game ->
                                onGameSelected(deps, scope, nav, pendingDuelInfoState, resumeSessionIdState, game)
                            }
                        )
                    }
                    Screen.SUBSCRIPTION -> {
                        // subscriptionViewModel is null only when dependencies are missing. In
                        // that case a fixed message replaces the purchase screen.
                        if (subscriptionViewModel != null) {
                            SubscriptionScreen(
                                state = subscriptionState,
                                onProductClick = { productId ->
                                    subscriptionViewModel.launchPurchase(productId)
                                },
                                onRestoreClick = {
                                    subscriptionViewModel.restorePurchases()
                                },
                                onBackClick = { nav.goBack() },
                                onDismissError = { subscriptionViewModel.clearError() },
                                onDismissSuccess = { subscriptionViewModel.clearPurchaseResult() }
                            )
                        } else {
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
}
