package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.time.Clock
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import net.syveria.chris.zenvinex.database.LocalDatabaseRepository
import net.syveria.chris.zenvinex.database.models.GameMode
import net.syveria.chris.zenvinex.database.models.LocalScore
import net.syveria.chris.zenvinex.database.models.SavedGameMode
import net.syveria.chris.zenvinex.database.models.SavedGameSummary
import net.syveria.chris.zenvinex.database.models.SavedGameType
import net.syveria.chris.zenvinex.database.models.ScoreCategory
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.game.TurnLogRecorder
import net.syveria.chris.zenvinex.game.formatDateIso
import net.syveria.chris.zenvinex.game.formatDateLocale
import net.syveria.chris.zenvinex.network.ApiClient
import net.syveria.chris.zenvinex.network.ApiConfig
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.MoveIndexCalculator
import net.syveria.chris.zenvinex.network.models.SaveGameStateRequest
import net.syveria.chris.zenvinex.network.models.SubmitScoreRequest
import net.syveria.chris.zenvinex.network.models.SubmitScoreResponse
import net.syveria.chris.zenvinex.playgames.AchievementChecker
import net.syveria.chris.zenvinex.playgames.AchievementProcessor
import net.syveria.chris.zenvinex.ui.components.CelebrationOverlay
import net.syveria.chris.zenvinex.ui.components.ClassicGameOverDialog
import net.syveria.chris.zenvinex.ui.components.ClassicScoreGrid
import net.syveria.chris.zenvinex.ui.components.DiceRollAnimationState
import net.syveria.chris.zenvinex.ui.components.DiceZone
import net.syveria.chris.zenvinex.ui.components.DiceZoneState
import net.syveria.chris.zenvinex.ui.components.PlayerAvatar
import net.syveria.chris.zenvinex.ui.components.PlayerType
import net.syveria.chris.zenvinex.ui.components.RemarkableScoreToast
import net.syveria.chris.zenvinex.ui.components.RemarkableScoreType
import net.syveria.chris.zenvinex.ui.components.SingleRecoveryDialog
import net.syveria.chris.zenvinex.ui.components.TrainingModeBannerCompact
import net.syveria.chris.zenvinex.ui.components.rememberDiceRollState
import net.syveria.chris.zenvinex.ui.components.resetTurn
import net.syveria.chris.zenvinex.ui.components.roll
import net.syveria.chris.zenvinex.ui.components.toggleDiceToReroll
import net.syveria.chris.zenvinex.ui.game.ClassicGameEngine
import net.syveria.chris.zenvinex.ui.game.GameCacheUtils
import net.syveria.chris.zenvinex.ui.game.GameScoreFormatter
import net.syveria.chris.zenvinex.ui.game.GameStateSyncHelper
import net.syveria.chris.zenvinex.ui.theme.yellowStats
import net.syveria.chris.zenvinex.util.isDebugBuild
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.cd_back
import zenvinex.composeapp.generated.resources.dice_sum
import zenvinex.composeapp.generated.resources.select_at_least_one_dice
import zenvinex.composeapp.generated.resources.tour_format

private val STATUS_BAR_PADDING = 0.dp
private val NAVIGATION_BAR_PADDING = 4.dp // Padding below navigation bar (gesture/button area)

/**
 * Détecte si un score est "remarquable" dans le mode Classic.
 * @param row La ligne de la décomposition (0-7)
 * @param score Le score calculé
 * @return Le type de score remarquable ou null
 */
private fun detectClassicRemarkableScore(row: Int, score: Int): RemarkableScoreType? {
    // A zero score is never remarkable, even on rows 0-3, 6 and 7, which otherwise map to a type.
    if (score == 0) return null

    // Rows 4 and 5 have no remarkable type
    return when (row) {
        // Any row outside 0-7 also falls to else and returns null.
        0 -> RemarkableScoreType.BRELAN
        1 -> RemarkableScoreType.FULL
        2 -> RemarkableScoreType.SUITE
        3 -> RemarkableScoreType.CARRE
        6 -> RemarkableScoreType.MOINS_8
        7 -> RemarkableScoreType.YAMS
        else -> null
    }
}

@Composable
fun ClassicGameScreen(
    state: ClassicGameScreenState,
    modifier: Modifier = Modifier,
    showGameOverDialog: Boolean = true,
    // Whether we're in training mode
    isTrainingMode: Boolean = false,
    // Roll animation state
    rollAnimationState: DiceRollAnimationState? = DiceRollAnimationState(),
    // Current dice color scheme
    diceColor: String? = null,
    // Celebration state (null = no celebration)
    celebrationState: CelebrationState? = null,
    // Snackbar message (null = no message, non-null = show snackbar)
    snackbarMessage: String? = null,
    // Dice roll callback
    onRoll: () -> Unit = {},
    // Dice and cell click callbacks
    onDiceClick: (Int) -> Unit = { },
    onLeftCellClick: (Int) -> Unit = { },
    onRightCellClick: (Int) -> Unit = { },
    // Back callback
    onBack: () -> Unit = {},
    // Game over dialog callback
    onGameOverDismiss: () -> Unit = onBack,
    onReplay: (() -> Unit)? = null,
    // Celebration dismiss callback
    onCelebrationDismiss: () -> Unit = {},
    // Snackbar dismiss callback
    onSnackbarDismiss: () -> Unit = {},
    // Score ID (optional)
    scoreId: String? = null,
    // API client (optional)
    apiClient: ApiClient? = null,
    // Whether results analysis is enabled
    showAnalysis: Boolean = true,
) {
    // Handle snackbar messages
    val snackbarHostState = remember { SnackbarHostState() }

    // Show snackbar when message changes, then dismiss it after one second
    LaunchedEffect(
        key1 = snackbarMessage,
        block =
            {
                if (snackbarMessage != null) {
                    // showSnackbar suspends until the snackbar is dismissed, so it runs in a child
                    // coroutine while this block goes on to the timed dismissal.
                    launch {
                        snackbarHostState.showSnackbar(
                            snackbarMessage
                        )
                    }
                    // Changing snackbarMessage before this second ends cancels this block and its
                    // child, so only the newest message gets the timed dismissal.
                    delay(1000)
                    // Dismissing resumes the suspended showSnackbar call, which ends the child
                    // coroutine.
                    snackbarHostState.currentSnackbarData?.dismiss()
                    // The caller is expected to clear the message here; the key must change before
                    // the same text can trigger the effect again.
                    onSnackbarDismiss()
                }
            }
    )

    Scaffold(
        modifier = modifier.fillMaxSize(),
        snackbarHost = { SnackbarHost(snackbarHostState) },
        content = { paddingValues ->
            ClassicGameScreenContent(
                celebrationState,
                onCelebrationDismiss,
                state,
                onBack,
                isTrainingMode,
                rollAnimationState,
                diceColor,
                onRoll,
                onDiceClick,
                onLeftCellClick,
                onRightCellClick,
                paddingValues
            )
        }
    )

    // Show game over dialog if enabled
    if (state.isGameOver && showGameOverDialog) {
        // onGameOverDismiss defaults to onBack, so closing the dialog leaves the screen unless the
        // caller passes another handler.
        ClassicGameOverDialog(
            totalScore = state.totalScore,
            playerName = state.playerName,
            scoreId = scoreId,
            apiClient = apiClient,
            showAnalysis = showAnalysis,
            onDismiss = onGameOverDismiss,
            onReplay = onReplay,
            onHome = onBack
        )
    }
}

// Stats bar shown at the top of a classic game: player avatar and name, turn counter,
// optional dice sum, and the total score in a coloured badge.
// Members used from other parts of the file:
//   private fun getClassicScoreCategoryColor(category: ScoreCategory): Color
//   private fun getClassicScoreCategoryTextColor(category: ScoreCategory): Color

@Composable
private fun ClassicStatsBar(
    playerName: String,
    playerPhotoUrl: String?,
    totalScore: Int,
    currentTurn: Int,
    diceSum: Int?,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(yellowStats)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onBack) {
            Icon(
                imageVector = Icons.Filled.ArrowBack,
                contentDescription = stringResource(Res.string.cd_back),
                tint = Color(0xFF2E2521)
            )
        }

        // Any non-null photo URL selects the online avatar. Only null falls back to the local one.
        PlayerAvatar(
            playerType = if (playerPhotoUrl != null) PlayerType.Online(playerPhotoUrl) else PlayerType.Local,
            playerName = playerName,
            size = 40.dp
        )

        Spacer(modifier = Modifier.width(8.dp))

        // Weight 1f takes all width left after the avatar and spacer, which pushes the score badge
        // to the end of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = playerName,
                color = Color(0xFF333333),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            // The second format argument is fixed at 14, whatever the current turn is.
            Text(
                text = stringResource(Res.string.tour_format, currentTurn, 14),
                color = Color(0xFF666666),
                fontSize = 12.sp
            )
            // When no dice sum is given, the line is left out entirely rather than shown empty, so
            // the column shrinks to two lines.
            if (diceSum != null) {
                Text(
                    text = stringResource(Res.string.dice_sum, diceSum),
                    color = Color(0xFF333333),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        // Score badge
        val scoreCategory = ScoreCategory.fromScore(totalScore, GameMode.CLASSIC)
        // Background and text colours come from the same category, so they always change together
        // and stay paired.
        val scoreBackgroundColor = getClassicScoreCategoryColor(scoreCategory)
        val scoreTextColor = getClassicScoreCategoryTextColor(scoreCategory)
        // Only the top-end and bottom-start corners are rounded. Border and background share this
        // one shape so the outline follows the fill exactly.
        val scoreShape = RoundedCornerShape(topStart = 0.dp, topEnd = 20.dp, bottomStart = 20.dp, bottomEnd = 0.dp)

        Box(
            modifier = Modifier
                .border(
                    width = 1.dp,
                    color = Color(0xFF888888),
                    shape = scoreShape
                )
                .background(
                    scoreBackgroundColor,
                    scoreShape
                )
                .padding(horizontal = 16.dp, vertical = 8.dp),
            contentAlignment = Alignment.Center
        ) {
            // The raw total is shown unchanged. Its category only decides the colours.
            Text(
                text = totalScore.toString(),
                color = scoreTextColor,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

// Couleur de fond d'une catégorie de score
private fun getClassicScoreCategoryColor(category: ScoreCategory): Color = when (category) {
    ScoreCategory.BLANC -> Color.White
    ScoreCategory.JAUNE -> Color(0xFFE8EA43)
    ScoreCategory.VERT -> Color(0xFF24CB24)
    ScoreCategory.BLEU -> Color(0xFF2C2CE4)
    ScoreCategory.ROUGE -> Color(0xFFE92222)
    ScoreCategory.NOIR -> Color(0xFF333333)
}

// Couleur du texte lisible sur le fond d'une catégorie de score
private fun getClassicScoreCategoryTextColor(category: ScoreCategory): Color = when (category) {
    // Dark text on the two light backgrounds, white on the others.
    ScoreCategory.BLANC, ScoreCategory.JAUNE -> Color(0xFF333333)
    else -> Color.White
}

@Composable
fun ClassicGameScreenDemo(
    playerName: String = "Joueur",
    playerPhotoUrl: String? = null,
    diceColor: String? = null,
    resumeSessionId: String? = null,
    onBack: () -> Unit = {},
    /** A new game of this mode, asked from the game-over dialog. */
    onReplay: (() -> Unit)? = null
) {
    // remember has no keys, so new playerName or playerPhotoUrl arguments do not reset the game.
    // The holder itself is kept for the handlers below, which read and write it.
    val gameStateState = remember {
        mutableStateOf(
            ClassicGameScreenState(
                playerName = playerName,
                playerPhotoUrl = playerPhotoUrl
            )
        )
    }
    var gameState by gameStateState

    // Historique des mouvements pour la télémétrie
    val movesList = remember { mutableListOf<Int>() }

    // Télémétrie : journal des tours
    val turnLogRecorder = remember { TurnLogRecorder() }

    // Flag pour ne faire le lancer initial qu'une seule fois
    var hasAutoRolled by remember { mutableStateOf(false) }

    // Afficher la pop-up de game over par défaut
    var showGameOverDialog by remember { mutableStateOf(true) }
    // Set by the submission once the server returns an id.
    val submitScoreIdState = remember { mutableStateOf<String?>(null) }
    val submitScoreId by submitScoreIdState
    val snackbarMessageState = remember { mutableStateOf<String?>(null) }
    var snackbarMessage by snackbarMessageState
    val selectDiceMessage = stringResource(Res.string.select_at_least_one_dice)

    // États pour les animations et célébrations
    val (rollAnimationState, triggerRollAll, triggerRollForDice) = rememberDiceRollState()
    val celebrationStateState = remember { mutableStateOf<CelebrationState?>(null) }
    var celebrationState by celebrationStateState

    // Session ID pour la sauvegarde (stable pour toute la partie)
    var sessionId by remember { mutableStateOf(GameCacheUtils.generateSessionId()) }

    // État pour le dialogue de récupération
    var showRecoveryDialog by remember { mutableStateOf(false) }
    var recoveryGame by remember { mutableStateOf<SavedGameSummary?>(null) }

    // Récupérer les dépendances et le joueur connecté
    val deps = AppDependencies.getOrNull()
    val currentPlayer = deps?.authManager?.getCurrentPlayer()
    // An empty id stands for "not signed in". It becomes null for the recovery lookup.
    val playerId = currentPlayer?.id ?: ""

    // Charger l'état showAnalysis depuis l'API au démarrage
    var showAnalysis by remember { mutableStateOf(true) }
    // With no dependencies or an error result, showAnalysis keeps its default of true.
    LaunchedEffect(Unit) {
        deps?.apiClient?.getSettings()?.let { result ->
            when (result) {
                is ApiResult.Success -> {
                    showAnalysis = result.data.showAnalysis
                }
                is ApiResult.Error -> {
                    // En cas d'erreur, on garde la valeur actuelle
                }
            }
        }
    }

    // Restaurer une partie sauvegardée
    fun restoreGame(game: SavedGameSummary) {
        val restoredState = GameCacheUtils.restoreClassicGame(game.sessionId)
        if (restoredState != null) {
            // Taking over the saved session id makes later autosaves and the end-of-game
            // delete target the restored save.
            sessionId = game.sessionId
            movesList.addAll(GameCacheUtils.restoreMoveHistory(game.sessionId))
            // The save holds no player, so the name and photo of this screen are kept.
            gameState = restoredState.copy(playerName = gameState.playerName, playerPhotoUrl = gameState.playerPhotoUrl)
            // Marking the roll as done keeps the opening auto-roll from overwriting the
            // restored dice.
            hasAutoRolled = true
        }
        showRecoveryDialog = false
        recoveryGame = null
    }

    // Vérifier les parties récupérables au démarrage
    LaunchedEffect(Unit) {
        // Charger la partie pour le joueur (ou partie anonyme si pas connecté). Seules les parties
        // solo sont proposées ici.
        val games = GameCacheUtils.getRecoverableGames(
            SavedGameType.CLASSIC,
            playerId = playerId.ifEmpty { null }
        ).filter { it.gameMode == SavedGameMode.SOLO }
        if (games.isNotEmpty()) {
            // The game chosen in the Games list is the one offered, otherwise the newest one.
            recoveryGame = games.firstOrNull { it.sessionId == resumeSessionId } ?: games.first()
            showRecoveryDialog = true
        }
    }

    // Lancer tous les dés la première fois
    LaunchedEffect(showRecoveryDialog) {
        // This effect reruns each time showRecoveryDialog changes; hasAutoRolled limits it to a
        // single opening roll.
        if (!hasAutoRolled && !showRecoveryDialog) {
            hasAutoRolled = true
            // The new dice and their potential scores go into one copy, so the grid never shows
            // scores for the previous dice.
            val newDiceZone = gameState.diceZone.roll()
            // Télémétrie : enregistrer le lancement de départ
            turnLogRecorder.onRoll(newDiceZone.diceValues, BooleanArray(5))
            // Calculer les scores potentiels immédiatement après le lancement
            val updatedScoreGrid = ClassicGameEngine.calculatePotentialScores(
                diceValues = newDiceZone.diceValues,
                currentGrid = gameState.scoreGrid
            )
            gameState = gameState.copy(
                diceZone = newDiceZone,
                scoreGrid = updatedScoreGrid
            )
        }
    }

    // Recalcule les scores potentiels de la grille pour les dés donnés
    fun updatePotentialScores(diceZone: DiceZoneState) {
        gameState = gameState.copy(
            scoreGrid = ClassicGameEngine.calculatePotentialScores(
                diceValues = diceZone.diceValues,
                currentGrid = gameState.scoreGrid
            )
        )
    }

    // Calculer les scores potentiels quand les dés changent (pour mettre à jour après sélection)
    LaunchedEffect(gameState.diceZone.dice) {
        // Keyed on the dice list, so toggling a selection also recomputes the potential scores.
        updatePotentialScores(gameState.diceZone)
    }

    // Sauvegarder automatiquement si le jeu n'est pas terminé
    val coroutineScope = rememberCoroutineScope()
    LaunchedEffect(gameState.scoreGrid, gameState.diceZone.rollCount) {
        // Autosave skips the first turn, waits until the opening roll has happened and stops once
        // the game is over. It reruns whenever the grid or the roll count changes.
        if (!gameState.isGameOver && hasAutoRolled && gameState.currentTurn > 1) {
            GameCacheUtils.saveClassicGame(sessionId, gameState, playerId = playerId, moveHistory = movesList.toList())
            // Sync the game state in the background
            GameStateSyncHelper.syncClassicGame(coroutineScope, sessionId, gameState, playerId)
        }
    }

    // Supprimer la sauvegarde quand le jeu est terminé
    LaunchedEffect(gameState.isGameOver) {
        if (gameState.isGameOver) {
            // The save is removed first, so a finished game is never offered for recovery.
            GameCacheUtils.deleteGame(sessionId)

            val cellScores = mutableListOf<Int>()
            // The 10 left cells then the 10 right ones (totals, bonus and report included), the
            // layout the score detail reads back.
            gameState.scoreGrid.leftScores.forEach { cellScores.add(it) }
            gameState.scoreGrid.rightScores.forEach { cellScores.add(it) }

            val now = Clock.System.now()
            val localDateTime = now.toLocalDateTime(TimeZone.currentSystemDefault())
            val formattedDate = formatDateLocale(localDateTime)
            val isoDate = formatDateIso(localDateTime)

            val finalScore = LocalScore(
                total = gameState.totalScore,
                cellScores = cellScores,
                date = formattedDate,
                playerName = gameState.playerName
            )

            // The local score is stored whether or not the player is signed in or the score passes
            // the server check.
            LocalDatabaseRepository().insertScore(GameMode.CLASSIC, finalScore)

            // Vérification et déblocage des achievements Google Play Games
            val scoreData = GameScoreFormatter.formatClassic(gameState.scoreGrid, gameState.totalScore)
            val achievements = AchievementChecker.checkClassicAchievements(scoreData)
            // With no dependencies the manager is null.
            AchievementProcessor.process(achievements, deps?.playGamesManager)

            // Submit to server if score is valid (using application-scoped job)
            // Local score is already saved above
            if (deps != null && ApiConfig.isScoreValid("CLASSIC", gameState.totalScore)) {
                // Copied to a local so the submission uses the id the game ended with.
                val currentSessionId = sessionId
                // Submission runs in the application scope instead of this effect's coroutine, so
                // it is not cancelled when the screen leaves composition.
                deps.applicationScope.launch {
                    submitClassicDemoScore(currentSessionId, deps, gameStateState, turnLogRecorder, submitScoreIdState, isoDate, movesList)
                }
            }
        }
    }

    // Dialogue de récupération de partie
    if (showRecoveryDialog && recoveryGame != null) {
        SingleRecoveryDialog(
            game = recoveryGame!!,
            onRecover = { restoreGame(recoveryGame!!) },
            onNewGame = {
                // Supprimer la partie sauvegardée et commencer nouvelle
                GameCacheUtils.deleteGame(recoveryGame!!.sessionId)
                showRecoveryDialog = false
                recoveryGame = null
                // Le flag hasAutoRolled reste false donc la nouvelle partie commencera au prochain rendu
            },
            onDismiss = {
                showRecoveryDialog = false
                recoveryGame = null
            }
        )
    }

    // Récupérer le client API depuis les dépendances
    val client = deps?.apiClient

    // Mode entraînement (non connecté) vs mode compétition (connecté)
    val isTrainingMode = currentPlayer == null

    ClassicGameScreen(
        state = gameState,
        showGameOverDialog = showGameOverDialog,
        isTrainingMode = isTrainingMode,
        rollAnimationState = rollAnimationState,
        diceColor = diceColor,
        celebrationState = celebrationState,
        snackbarMessage = snackbarMessage,
        onRoll = {
            rollDiceAction(selectDiceMessage, triggerRollAll, triggerRollForDice, turnLogRecorder, gameStateState, snackbarMessageState)
        },
        onDiceClick = { index -> toggleDiceAction(gameStateState, index) },
        onLeftCellClick = { row ->
            // Inscrire le score dans la colonne de gauche puis relancer pour le tour suivant
            leftCellClickAction(turnLogRecorder, movesList, triggerRollAll, gameStateState, celebrationStateState, row)
        },
        onRightCellClick = { row ->
            // Inscrire le score dans la colonne de droite puis relancer pour le tour suivant
            rightCellClickAction(turnLogRecorder, movesList, triggerRollAll, gameStateState, celebrationStateState, row)
        },
        onBack = onBack,
        onReplay = onReplay,
        onGameOverDismiss = { showGameOverDialog = false },
        onCelebrationDismiss = { celebrationState = null },
        onSnackbarDismiss = { snackbarMessage = null },
        scoreId = submitScoreId,
        apiClient = client,
        showAnalysis = showAnalysis
    )
}

/**
 * Pantalla del juego Yams Clásico.
 * 
 * La celebración para puntuaciones no excepcionales se muestra como toast.
 */

/**
 * Holds no state of its own: it lays out what the caller passes in and forwards clicks to the
 * callbacks.
 */
@Composable
private fun ClassicGameScreenContent(
    celebrationState: CelebrationState?,
    onCelebrationDismiss: () -> Unit,
    state: ClassicGameScreenState,
    onBack: () -> Unit,
    isTrainingMode: Boolean,
    rollAnimationState: DiceRollAnimationState?,
    diceColor: String?,
    onRoll: () -> Unit,
    onDiceClick: (Int) -> Unit,
    onLeftCellClick: (Int) -> Unit,
    onRightCellClick: (Int) -> Unit,
    paddingValues: PaddingValues,
) {
    // The overlays come after the Column inside this Box, so they draw on top of the grid and
    // dice. Applying paddingValues here keeps both layers inside the same insets.
    Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFF5F5F5))
                .padding(
                    start = 0.dp,
                    top = STATUS_BAR_PADDING,
                    end = 0.dp,
                    bottom = 0.dp
                )
        ) {
            // The sum stays null until the dice zone has rolled, so no sum of unrolled dice is
            // shown.
            ClassicStatsBar(
                playerName = state.playerName,
                playerPhotoUrl = state.playerPhotoUrl,
                totalScore = state.totalScore,
                currentTurn = state.currentTurn,
                diceSum = if (state.diceZone.hasRolled) state.diceZone.diceValues.sum() else null,
                onBack = onBack
            )
            
            // Banner de modo entrenamiento (solo si isTrainingMode es true)
            if (isTrainingMode) {
                TrainingModeBannerCompact()
            }
            
            HorizontalDivider(
                thickness = 2.dp,
                color = Color(0xFF909090)
            )
            
            // Weight 1f gives the grid all the height left after the stats bar, banner, dividers
            // and dice zone, so the dice zone stays at the bottom.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // Grilla de puntuación
                ClassicScoreGrid(
                    state = state.scoreGrid,
                    onLeftCellClick = onLeftCellClick,
                    onRightCellClick = onRightCellClick
                )
            }
            
            // Separador y zona de dados
            HorizontalDivider(
                thickness = 2.dp,
                color = Color(0xFF909090)
            )
            // The dice zone is marked inactive once the game is over.
            DiceZone(
                state = state.diceZone,
                modifier = Modifier
                    .padding(
                        start = 0.dp,
                        top = 0.dp,
                        end = 0.dp,
                        bottom = NAVIGATION_BAR_PADDING + 0.dp
                    ),
                enabled = !state.isGameOver,
                rollAnimationState = rollAnimationState ?: DiceRollAnimationState(),
                diceColor = diceColor,
                onRoll = onRoll,
                onDiceClick = onDiceClick
            )
        }
            // ═══════════════════════════════════════════════════════════
            // Overlays de Celebración (Toast y Overlay según el tipo)
            // ═══════════════════════════════════════════════════════════
            
        // Celebración para puntuaciones normales - Toast
        if (celebrationState != null && !celebrationState.type.isExceptional) {
            // The two celebration branches split on isExceptional, so at most one of toast or
            // overlay is composed. A null state composes neither, and showing or hiding is left to
            // isVisible.
            RemarkableScoreToast(
                isVisible = celebrationState.isVisible,
                celebrationType = celebrationState.type,
                score = celebrationState.score,
                columnName = celebrationState.columnName,
                onDismiss = onCelebrationDismiss
            )
        }
        
        // Celebración para puntuaciones excepcionales - Overlay completo
        if (celebrationState != null && celebrationState.type.isExceptional) {
            CelebrationOverlay(
                isVisible = celebrationState.isVisible,
                celebrationType = celebrationState.type,
                score = celebrationState.score,
                columnName = celebrationState.columnName,
                onDismiss = onCelebrationDismiss
            )
        }
    }
}

// Handlers of the classic game demo screen: rolling dice, toggling dice to reroll,
// and scoring left or right cells.

// Read and write accessors for the demo screen's state cells.
private fun classicGameScreenDemoState(stateDelegate: MutableState<ClassicGameScreenState>): ClassicGameScreenState = stateDelegate.value

private fun updateClassicGameScreenDemoState(stateDelegate: MutableState<ClassicGameScreenState>, state: ClassicGameScreenState) {
    stateDelegate.value = state
}

private fun showCelebration(celebrationStateDelegate: MutableState<CelebrationState?>, celebration: CelebrationState) {
    celebrationStateDelegate.value = celebration
}

// Setting the message makes ClassicGameScreen show it in its snackbar.
private fun showSnackbarMessage(snackbarMessageDelegate: MutableState<String?>, message: String) {
    snackbarMessageDelegate.value = message
}

/**
 * Roll dice action.
 * All 5 dice roll on the first roll, then only dice marked to reroll are rolled again.
 */
private fun rollDiceAction(
    selectDiceMessage: String,
    triggerRollAll: () -> Unit,
    triggerRollForDice: (BooleanArray) -> Unit,
    turnLogRecorder: TurnLogRecorder,
    stateDelegate: MutableState<ClassicGameScreenState>,
    snackbarMessageDelegate: MutableState<String?>
) {
    val isFirstRoll = classicGameScreenDemoState(stateDelegate).diceZone.rollCount == 0
    val hasAnyToReroll = classicGameScreenDemoState(stateDelegate).diceZone.dice.any { it.toReroll }

    // The first roll ignores reroll marks and rolls all dice. After that, a roll with nothing
    // marked is refused and only shows the message.
    if (!isFirstRoll && !hasAnyToReroll) {
        showSnackbarMessage(snackbarMessageDelegate, selectDiceMessage)
        return
    }

    // Trigger physics rolling BEFORE updating state
    if (isFirstRoll) {
        triggerRollAll()
    } else {
        triggerRollForDice(classicGameScreenDemoState(stateDelegate).diceZone.diceToReroll)
    }

    // Snapshot kept state BEFORE roll modifies it (for turn logging)
    val keptBeforeRoll = classicGameScreenDemoState(stateDelegate).diceZone.keptDice

    val newDiceZone = classicGameScreenDemoState(stateDelegate).diceZone.roll()

    // Log the roll with the snapshotted kept state
    turnLogRecorder.onRoll(newDiceZone.diceValues, if (classicGameScreenDemoState(stateDelegate).diceZone.rollCount == 0) BooleanArray(5) else keptBeforeRoll)

    // State is written last because the log call above reads rollCount from the pre-roll state.
    // Writing first would stop a first roll from being logged with an all-false kept mask.
    updateClassicGameScreenDemoState(stateDelegate, classicGameScreenDemoState(stateDelegate).copy(diceZone = newDiceZone))
}

/**
 * Toggle dice action.
 */
private fun toggleDiceAction(stateDelegate: MutableState<ClassicGameScreenState>, index: Int) {
    updateClassicGameScreenDemoState(stateDelegate, classicGameScreenDemoState(stateDelegate).copy(diceZone = classicGameScreenDemoState(stateDelegate).diceZone.toggleDiceToReroll(index)))
}

/**
 * Left cell click action.
 * Uses ClassicGameEngine for score calculation and placement.
 * Auto-rolls dice after placing score if game is not over.
 * Logs move to TurnLogRecorder.
 */
private fun leftCellClickAction(
    turnLogRecorder: TurnLogRecorder,
    movesList: MutableList<Int>,
    triggerRollAll: () -> Unit,
    stateDelegate: MutableState<ClassicGameScreenState>,
    celebrationStateDelegate: MutableState<CelebrationState?>,
    row: Int
) {
    // A cell can be scored only after a roll, and a played cell is never overwritten. Rows outside
    // LEFT_PLAYABLE_ROWS are ignored.
    if (!classicGameScreenDemoState(stateDelegate).diceZone.hasRolled || classicGameScreenDemoState(stateDelegate).scoreGrid.leftPlayed[row]) return
    if (row !in ClassicGameEngine.LEFT_PLAYABLE_ROWS) return

    // Calculate score using ClassicGameEngine
    val score = ClassicGameEngine.calculateLeftScore(row, classicGameScreenDemoState(stateDelegate).diceZone.diceValues)

    // Log the move
    turnLogRecorder.onMove(row, 0, score)
    // Column 0 is left, 1 is right. Indices are appended in the order moves are made.
    val moveIndex = MoveIndexCalculator.computeIndex(row, 0, "CLASSIC")
    movesList.add(moveIndex)

    // Detect Bonus by comparing bonus score before/after placing
    val oldBonus = classicGameScreenDemoState(stateDelegate).scoreGrid.leftScores[9]

    val newScoreGrid = ClassicGameEngine.placeLeftScore(row, score, classicGameScreenDemoState(stateDelegate).scoreGrid)
    val newBonus = newScoreGrid.leftScores[9]

    // Slot 9 of leftScores is compared before and after placement. The celebration fires only on
    // the 0-to-positive change, so it shows once per game rather than on every later left
    // placement.
    if (oldBonus == 0 && newBonus > 0) {
        showCelebration(
            celebrationStateDelegate,
            CelebrationState(isVisible = true, type = RemarkableScoreType.BONUS, score = newBonus, null)
        )
    }
    val isGameOver = ClassicGameEngine.isGameComplete(newScoreGrid)

    // Auto-roll for next turn if game is not over
    val newDiceZone = if (!isGameOver) {
        // As in rollDiceAction, the physics roll is triggered before the state changes.
        triggerRollAll()
        // resetTurn comes before roll so the new turn's roll counts as its first. That is why it
        // is logged with an all-false kept mask.
        val dz = classicGameScreenDemoState(stateDelegate).diceZone.resetTurn().roll()
        turnLogRecorder.onRoll(dz.diceValues, BooleanArray(5))
        dz
    } else {
        // When the game is over, dice are reset without rolling and no potential scores are
        // computed.
        classicGameScreenDemoState(stateDelegate).diceZone.resetTurn()
    }
    // Calculate potential scores for the new dice if not game over
    val finalScoreGrid = if (!isGameOver) {
        ClassicGameEngine.calculatePotentialScores(newDiceZone.diceValues, newScoreGrid)
    } else newScoreGrid

    // This copies the pre-click state, replacing only dice, grid and game-over flag.
    updateClassicGameScreenDemoState(stateDelegate, classicGameScreenDemoState(stateDelegate).copy(diceZone = newDiceZone, scoreGrid = finalScoreGrid, isGameOver = isGameOver))
}

/**
 * Right cell click action.
 * Uses ClassicGameEngine for score calculation and placement.
 * Auto-rolls dice after placing score if game is not over.
 * Logs move to TurnLogRecorder.
 */
private fun rightCellClickAction(
    turnLogRecorder: TurnLogRecorder,
    movesList: MutableList<Int>,
    triggerRollAll: () -> Unit,
    stateDelegate: MutableState<ClassicGameScreenState>,
    celebrationStateDelegate: MutableState<CelebrationState?>,
    row: Int
) {
    // Unlike the left column, the right score is computed with the current grid, so it can depend
    // on cells already placed.
    if (!classicGameScreenDemoState(stateDelegate).diceZone.hasRolled || classicGameScreenDemoState(stateDelegate).scoreGrid.rightPlayed[row]) return
    if (row !in ClassicGameEngine.RIGHT_PLAYABLE_ROWS) return

    // Calculate score using ClassicGameEngine
    val score = ClassicGameEngine.calculateRightScore(row, classicGameScreenDemoState(stateDelegate).diceZone.diceValues, classicGameScreenDemoState(stateDelegate).scoreGrid)

    // Log the move
    turnLogRecorder.onMove(row, 1, score)
    val moveIndex = MoveIndexCalculator.computeIndex(row, 1, "CLASSIC")
    movesList.add(moveIndex)

    // Place score using ClassicGameEngine
    val newScoreGridBase = ClassicGameEngine.placeRightScore(row, score, classicGameScreenDemoState(stateDelegate).scoreGrid)

    // Detect remarkable scores for celebration
    val remarkableType = detectClassicRemarkableScore(row, score)
    if (remarkableType != null) {
        showCelebration(
            celebrationStateDelegate,
            CelebrationState(
                isVisible = true,
                type = remarkableType,
                score = score,
                null
            )
        )
    }

    // Check for game over
    val isGameOver = ClassicGameEngine.isGameComplete(newScoreGridBase)

    // Auto-roll for next turn if game is not over
    val newDiceZone = if (!isGameOver) {
        triggerRollAll()
        val dz = classicGameScreenDemoState(stateDelegate).diceZone.resetTurn().roll()
        turnLogRecorder.onRoll(dz.diceValues, BooleanArray(5))
        dz
    } else {
        classicGameScreenDemoState(stateDelegate).diceZone.resetTurn()
    }
    // Calculate potential scores for the new dice if not game over
    val finalScoreGrid = if (!isGameOver) {
        ClassicGameEngine.calculatePotentialScores(newDiceZone.diceValues, newScoreGridBase)
    } else newScoreGridBase

    updateClassicGameScreenDemoState(stateDelegate, classicGameScreenDemoState(stateDelegate).copy(diceZone = newDiceZone, scoreGrid = finalScoreGrid, isGameOver = isGameOver))
}

/**
 * Synchronise l'état final de la partie démo puis soumet le score au backend.
 * Appelé depuis [ClassicGameScreenDemo].
 */
private suspend fun submitClassicDemoScore(
    currentSessionId: String,
    deps: AppDependencies,
    stateDelegate: MutableState<ClassicGameScreenState>,
    turnLogRecorder: TurnLogRecorder,
    submitScoreIdDelegate: MutableState<String?>,
    isoDateTime: String,
    movesList: List<Int>
) {
    // Sync finale scoreGrid avant soumission
    try {
        // Left rows come first, then right rows, in both lists, so index i in each refers to the
        // same grid row, with played encoded as 1 or 0.
        val scoreGridArray = mutableListOf<Int>()
        val gridPlayedRows = mutableListOf<Int>()
        for (row in ClassicGameEngine.LEFT_PLAYABLE_ROWS) {
            scoreGridArray.add(stateDelegate.value.scoreGrid.leftScores[row])
            gridPlayedRows.add(if (stateDelegate.value.scoreGrid.leftPlayed[row]) 1 else 0)
        }
        for (row in ClassicGameEngine.RIGHT_PLAYABLE_ROWS) {
            scoreGridArray.add(stateDelegate.value.scoreGrid.rightScores[row])
            gridPlayedRows.add(if (stateDelegate.value.scoreGrid.rightPlayed[row]) 1 else 0)
        }
        // Both dice lists get one extra leading entry before the dice, and a die counts as locked
        // when it is not marked for reroll. A failure here is only logged, and the score is still
        // submitted.
        deps.apiClient.saveGameState(
            SaveGameStateRequest(
                sessionId = currentSessionId,
                gameType = "CLASSIC",
                gameMode = "SOLO",
                totalMoves = 14,
                currentMove = stateDelegate.value.currentTurn,
                diceValues = listOf(0) + stateDelegate.value.diceZone.diceValues.toList(),
                keptDice = listOf(false) + stateDelegate.value.diceZone.dice.map { !it.toReroll },
                rollCount = stateDelegate.value.diceZone.rollCount,
                playerScores = scoreGridArray,
                playerJouee = gridPlayedRows,
                playerJouable = listOf(),
                previewScore = stateDelegate.value.totalScore
            )
        )
    } catch (e: Exception) {
        if (isDebugBuild()) println("[CLASSIC_SOLO] Erreur sync finale: ${e.message}")
    }

    val scoreData = GameScoreFormatter.formatClassic(
        grid = stateDelegate.value.scoreGrid,
        totalScore = stateDelegate.value.totalScore
    )
    val result = deps.apiClient.submitScore(
        SubmitScoreRequest(
            gameMode = "CLASSIC",
            totalScore = stateDelegate.value.totalScore,
            scoreData = scoreData,
            // For example, moves 3, 7 and 12 give "3,7,12".
            moveHistory = movesList.joinToString(","),
            playedAt = isoDateTime,
            sessionId = currentSessionId,
            playMode = "SOLO",
            turnLog = turnLogRecorder.toJson()
        )
    )

    when (result) {
        is ApiResult.Success -> {
            if (isDebugBuild()) println("[CLASSIC_SOLO] Score soumis au backend (sessionId=$currentSessionId): ${result.data.message}")
            // The score id is set only on success; on error it keeps its previous value and
            // nothing is retried.
            submitScoreIdDelegate.value = result.data.scoreId
        }
        is ApiResult.Error -> {
            if (isDebugBuild()) println("[CLASSIC_SOLO] Erreur soumission score: ${result.message}")
        }
    }
}
