/*
 * Runs a solo round-trip dice game on a Compose screen. AllerRetourGameScreenDemo owns all game
 * state in MutableState holders and passes them to top-level handlers (roll, dice toggle, cell
 * placement), which replace the whole AllerRetourGameScreenState through copy so that Compose
 * recomposes. Effects in the demo roll the first turn once any recovery choice is made, recompute
 * potential scores when the dice change, and save and sync the game after each grid or roll
 * change. When the game ends, an effect deletes the cached game, stores a local score, checks
 * achievements and submits the score to the backend. AllerRetourGameScreen itself holds no game
 * state and lays out the stats bar, score grid, dice zone, celebrations, snackbar and game-over
 * dialog from the state it is given.
 */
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
import net.syveria.chris.zenvinex.playgames.AchievementChecker
import net.syveria.chris.zenvinex.playgames.AchievementProcessor
import net.syveria.chris.zenvinex.ui.components.AllerRetourGameOverDialog
import net.syveria.chris.zenvinex.ui.components.AllerRetourScoreGrid
import net.syveria.chris.zenvinex.ui.components.CelebrationOverlay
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
import net.syveria.chris.zenvinex.ui.game.AllerRetourGameEngine
import net.syveria.chris.zenvinex.ui.game.AllerRetourScoreGridState
import net.syveria.chris.zenvinex.ui.game.GameCacheUtils
import net.syveria.chris.zenvinex.ui.game.GameScoreFormatter
import net.syveria.chris.zenvinex.ui.game.GameStateSyncHelper
import net.syveria.chris.zenvinex.ui.theme.yellowStats
import net.syveria.chris.zenvinex.util.isDebugBuild
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.back
import zenvinex.composeapp.generated.resources.col_descendant
import zenvinex.composeapp.generated.resources.col_libre
import zenvinex.composeapp.generated.resources.col_montant
import zenvinex.composeapp.generated.resources.dice_sum
import zenvinex.composeapp.generated.resources.select_at_least_one_dice
import zenvinex.composeapp.generated.resources.tour_format

// Maps a scorecard row to its remarkable score type; a zero score is never remarkable.
private fun detectAllerRetourRemarkableScore(row: Int, score: Int): RemarkableScoreType? {
    // The zero check comes before the row lookup, so a zero placed in row 15 gives no celebration.
    if (score == 0) return null
    // Only rows 8 to 11, 14 and 15 map to a type; every other row yields null. For example, row 9
    // with any nonzero score gives FULL.
    val detectedType = when (row) {
        8 -> RemarkableScoreType.BRELAN
        9 -> RemarkableScoreType.FULL
        10 -> RemarkableScoreType.SUITE
        11 -> RemarkableScoreType.CARRE
        14 -> RemarkableScoreType.MOINS_8
        15 -> RemarkableScoreType.YAMS
        else -> null
    }
    return detectedType
}

/**
 * Added as top padding on the content column on top of the Scaffold padding; at 0.dp it adds no
 * space above the stats bar.
 */
private val STATUS_BAR_PADDING = 0.dp
/**
 * Applied as bottom padding under the dice zone.
 */
private val NAVIGATION_BAR_PADDING = 4.dp

// The screen's composable entry point: it sets up the snackbar state and its effect,
// lays out the scaffold and shows the game-over dialog when the game has ended.
@Composable
fun AllerRetourGameScreen(
    state: AllerRetourGameScreenState,
    modifier: Modifier = Modifier,
    showGameOverDialog: Boolean = true,
    isTrainingMode: Boolean = false,
    rollAnimationState: DiceRollAnimationState? = DiceRollAnimationState(),
    diceColor: String? = null,
    celebrationState: CelebrationState? = null,
    snackbarMessage: String? = null,
    onRoll: () -> Unit = {},
    onDiceClick: (Int) -> Unit = {},
    onCellClick: (Int, Int) -> Unit = { _, _ -> },
    onBack: () -> Unit = {},
    onGameOverDismiss: () -> Unit = onBack,
    onReplay: (() -> Unit)? = null,
    onCelebrationDismiss: () -> Unit = {},
    onSnackbarDismiss: () -> Unit = {},
    scoreId: String? = null,
    apiClient: ApiClient? = null,
    showAnalysis: Boolean = true,
) {
    // Remembered so that the snackbar queue and any snackbar on screen survive recomposition.
    val snackbarHostState = remember { SnackbarHostState() }

    // Shows the message, then dismisses it after one second
    LaunchedEffect(snackbarMessage) {
        // The effect restarts whenever snackbarMessage changes, so a new message cancels the
        // previous effect's pending delay.
        if (snackbarMessage != null) {
            // showSnackbar suspends until the snackbar is dismissed, so it runs in a child
            // coroutine; called inline, the one-second timer below would only start after the
            // snackbar was already gone.
            launch {
                snackbarHostState.showSnackbar(snackbarMessage)
            }
            delay(1000)
            // Dismissing the current snackbar resumes the child coroutine. The callback then
            // clears the message, so setting the same text again later changes the key and shows
            // it again.
            snackbarHostState.currentSnackbarData?.dismiss()
            onSnackbarDismiss()
        }
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { paddingValues ->
        AllerRetourGameScreenContent(
            paddingValues = paddingValues,
            state = state,
            onBack = onBack,
            isTrainingMode = isTrainingMode,
            diceColor = diceColor,
            celebrationState = celebrationState,
            rollAnimationState = rollAnimationState,
            onRoll = onRoll,
            onCellClick = onCellClick,
            onDiceClick = onDiceClick,
            onCelebrationDismiss = onCelebrationDismiss
        )
    }

    // Game over dialog
    if (state.isGameOver && showGameOverDialog) {
        // Row 18 is the last row of the grid; columns 1 to 3 give the three column totals, with an
        // empty cell counted as 0. Column 0 is skipped.
        val lastRow = state.scoreGrid.cells[18]
        val leftScore = lastRow[1].score ?: 0
        val middleScore = lastRow[2].score ?: 0
        val rightScore = lastRow[3].score ?: 0

        // The demo sets showGameOverDialog to false on dismiss, so the dialog stays hidden even
        // though isGameOver remains true.
        AllerRetourGameOverDialog(
            totalScore = state.totalScore,
            columnTotals = listOf(leftScore, middleScore, rightScore),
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

// Stats bar for the round-trip game: back button, the player's avatar and
// name, the turn counter, the optional dice sum and the score box.
@Composable
private fun AllerRetourStatsBar(
    playerName: String,
    playerPhotoUrl: String?,
    totalScore: Int,
    currentTurn: Int,
    diceSum: Int?,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The yellow row holds the back button, the avatar, a weighted text column and the score box,
    // in that order.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(yellowStats)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onBack) {
            Icon(
                imageVector = Icons.Default.ArrowBack,
                contentDescription = stringResource(Res.string.back),
                tint = Color.Black
            )
        }
        // A non-null photo URL selects an online avatar built from that URL; otherwise a local
        // avatar is shown.
        PlayerAvatar(
            playerType = if(playerPhotoUrl != null) PlayerType.Online(playerPhotoUrl) else PlayerType.Local,
            playerName = playerName,
            size = 40.dp
        )
        Spacer(modifier = Modifier.width(8.dp))
        // weight(1f) gives the text column all the width left between the avatar and the score
        // box, which pushes the score to the end of the row.
        Column(
            modifier = Modifier.weight(1f)
        ) {
            Text(
                text = playerName,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = Color(0xFF333333)
            )
            // The format gets the current turn and the fixed 42; the same 42 is sent as totalMoves
            // in the final sync request.
            Text(
                text = stringResource(Res.string.tour_format, currentTurn, 42),
                fontSize = 12.sp,
                color = Color(0xFF666666)
            )

            // Show dice sum if available
            if (diceSum != null) {
                Text(
                    text = stringResource(Res.string.dice_sum, diceSum),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFF333333)
                )
            }
        }
        // Score with colored background
        val category = ScoreCategory.fromScore(totalScore, GameMode.ALLER_RETOUR)
        // ScoreCategory.fromScore picks a category from the total for ALLER_RETOUR; the two
        // helpers below map it to a background and a matching text color.
        val backgroundColor = getAllerRetourScoreCategoryColor(category)
        val textColor = getAllerRetourScoreCategoryTextColor(category)
        // Only the top-end and bottom-start corners are rounded. The same shape is used for the
        // border and the background so that their outlines match.
        val scoreShape = RoundedCornerShape(
            topStart = 0.dp,
            topEnd = 20.dp,
            bottomEnd = 0.dp,
            bottomStart = 20.dp
        )

        // The border is drawn before the background and the padding, so it follows the outer edge
        // of the shaped box.
        Box(
            modifier = Modifier
                .border(1.dp, Color(0xFF888888), scoreShape)
                .background(backgroundColor, scoreShape)
                .padding(
                    horizontal = 16.dp,
                    vertical = 8.dp
                ),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = totalScore.toString(),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                color = textColor
            )
        }
    }
}

/**
 * Returns the background color for a given [ScoreCategory].
 */
private fun getAllerRetourScoreCategoryColor(category: ScoreCategory): Color {
    // The when covers every category with no else branch, so a new ScoreCategory value will not
    // compile until it gets a color here.
    return when (category) {
        ScoreCategory.BLANC -> Color.White
        ScoreCategory.JAUNE -> Color(0xFFE8EA43)
        ScoreCategory.VERT -> Color(0xFF24CB24)
        ScoreCategory.BLEU -> Color(0xFF2C2CE4)
        ScoreCategory.ROUGE -> Color(0xFFE92222)
        ScoreCategory.NOIR -> Color(0xFF333333)
    }
}

/**
 * Returns the text color for a given [ScoreCategory], chosen for readability on its background.
 */
private fun getAllerRetourScoreCategoryTextColor(category: ScoreCategory): Color {
    return when (category) {
        // The two light backgrounds get dark text and the four darker ones get white, with the
        // same split of categories as the color function above.
        ScoreCategory.BLANC, ScoreCategory.JAUNE -> Color(0xFF333333)
        ScoreCategory.VERT, ScoreCategory.BLEU, ScoreCategory.ROUGE, ScoreCategory.NOIR -> Color.White
    }
}

/**
 * Holds the game state for the round-trip screen and wires it to the top-level handlers through
 * the state holders. It also offers to recover a saved solo game and renders AllerRetourGameScreen
 * with the result.
 */
@Composable
fun AllerRetourGameScreenDemo(
    playerName: String = "Joueur",
    playerPhotoUrl: String? = null,
    diceColor: String? = null,
    resumeSessionId: String? = null,
    onBack: () -> Unit = {},
    /** A new game of this mode, asked from the game-over dialog. */
    onReplay: (() -> Unit)? = null
) {
    // The holders themselves are kept for the handlers below, which read and write them.
    val gameStateState = remember {
        // Only the name and photo are set here; the rest of the state takes its defaults until the
        // first roll or a restored game replaces it.
        mutableStateOf(AllerRetourGameScreenState(playerName, playerPhotoUrl))
    }
    var gameState by gameStateState
    // The set inside this holder is changed in place with add by onDemoCellClick. That does not
    // notify Compose; the screen only updates through the following gameState copy.
    val playedCellsState = remember { mutableStateOf(mutableSetOf<Pair<Int, Int>>()) }
    var playedCells by playedCellsState
    // A plain list, not state. Each placed cell appends one move index; restoreGame refills it
    // from the cache. It is sent with every cache save and joined into the submitted move history.
    val movesList = remember { mutableListOf<Int>() }
    // Receives every roll and every move, including automatic ones; its JSON becomes the turn log
    // of the submitted score.
    val turnLogRecorder = remember { TurnLogRecorder() }
    // Guards the single automatic first roll and also gates cache saving. restoreGame sets it so
    // that a recovered game's dice are not rolled over.
    var hasAutoRolled by remember { mutableStateOf(false) }
    var showGameOverDialog by remember { mutableStateOf(true) }
    // Written by the submit coroutine when the backend accepts the score; the game-over dialog
    // receives it as scoreId.
    val submitScoreIdState = remember { mutableStateOf<String?>(null) }
    val submitScoreId by submitScoreIdState
    val snackbarMessageState = remember { mutableStateOf<String?>(null) }
    var snackbarMessage by snackbarMessageState
    // Resolved here because the handlers are plain functions and stringResource can only be called
    // during composition.
    val selectDiceMessage = stringResource(Res.string.select_at_least_one_dice)
    // Indexed by grid column, so onDemoCellClick can find the celebration label with
    // getOrNull(column).
    val arColumnNames = listOf("", stringResource(Res.string.col_libre), stringResource(Res.string.col_descendant), stringResource(Res.string.col_montant))

    // Animation state
    val (rollAnimationState, triggerRollAll, triggerRollForDice) = rememberDiceRollState()

    // Celebration state
    val celebrationStateState = remember { mutableStateOf<CelebrationState?>(null) }
    // Set by onDemoCellClick when a placed score is remarkable, and cleared by the celebration's
    // dismiss callback.
    var celebrationState by celebrationStateState

    // Session ID for game cache
    var sessionId by remember { mutableStateOf(GameCacheUtils.generateSessionId()) }
    // Starts false; the recovery check sets it when a saved solo game exists, and the automatic
    // roll waits until it is false again.
    var showRecoveryDialog by remember { mutableStateOf(false) }
    var recoveryGame by remember { mutableStateOf<SavedGameSummary?>(null) }

    // Récupérer le player ID si disponible (chaîne vide si aucun joueur connecté)
    val deps = AppDependencies.getOrNull()
    // getOrNull can return null. Then there is no player, settings are not loaded, the score is
    // not submitted and the screen shows training mode.
    val currentPlayer = deps?.authManager?.getCurrentPlayer()
    // The id is used for cache saves and syncs and, through ifEmpty, for the recovery lookup.
    val playerId = currentPlayer?.id ?: ""

    // Analysis setting
    var showAnalysis by remember { mutableStateOf(true) }

    // Load analysis setting
    LaunchedEffect(Unit) {
        // Runs once per screen. On an API error, and when deps is null, the default of true is
        // kept.
        deps?.let { d ->
            when (val result = d.apiClient.getSettings()) {
                is ApiResult.Success -> showAnalysis = result.data.showAnalysis
                is ApiResult.Error -> { } // Keep default
            }
        }
    }

    // Restores a saved game: grid, played cells, dice, moves and its session id.
    fun restoreGame(game: SavedGameSummary) {
        // The restore returns the grid state paired with the played cells; when it returns null
        // the current game stays as it was, but the dialog still closes.
        val restored = GameCacheUtils.restoreAllerRetourGame(game.sessionId)
        if (restored != null) {
            sessionId = game.sessionId
            // Appends the saved move history, so later cache saves and the submission carry every
            // move of the resumed game.
            movesList.addAll(GameCacheUtils.restoreMoveHistory(game.sessionId))
            // The save holds no player, so the name and photo of this screen are kept.
            gameState = restored.first.copy(playerName = gameState.playerName, playerPhotoUrl = gameState.playerPhotoUrl)
            // A new mutable copy, because onDemoCellClick adds to this set in place.
            playedCells = restored.second.toMutableSet()
            // Setting this before the dialog closes makes the automatic-roll effect, which reruns
            // when showRecoveryDialog changes, skip its roll.
            hasAutoRolled = true
        }
        // The dialog closes and the pending game is cleared whether or not the restore succeeded.
        showRecoveryDialog = false
        recoveryGame = null
    }

    // Check for incomplete game to recover
    LaunchedEffect(Unit) {
        // An empty player ID means no signed-in player and is passed as null. Only solo games are
        // offered here.
        val recoverableGames = GameCacheUtils.getRecoverableGames(SavedGameType.ALLER_RETOUR, playerId.ifEmpty { null })
            .filter { it.gameMode == SavedGameMode.SOLO }
        // When resumeSessionId is null or matches no game, the first game of the filtered list is
        // offered.
        if (recoverableGames.isNotEmpty()) {
            // The game chosen in the Games list is the one offered, otherwise the newest one.
            recoveryGame = recoverableGames.firstOrNull { it.sessionId == resumeSessionId } ?: recoverableGames.first()
            showRecoveryDialog = true
        }
    }

    // Trigger automatique du premier lancer au démarrage (uniquement après résolution du recovery)
    LaunchedEffect(showRecoveryDialog) {
        // Reruns each time the dialog opens or closes. It rolls only while no dialog is open and
        // no roll has been made yet, for example after New game or Dismiss.
        if (!hasAutoRolled && !showRecoveryDialog) {
            // Set before rolling, so a later rerun of this effect cannot roll a second time.
            hasAutoRolled = true
            // A first roll throws all dice; BooleanArray(5) logs it with no die kept, as
            // onDemoRoll does for the first roll.
            val rolledDiceZone = gameState.diceZone.roll()
            // LOG persistant: roll auto au démarrage
            turnLogRecorder.onRoll(rolledDiceZone.diceValues, BooleanArray(5))
            // The potential scores are computed right away from the new dice and the current
            // played cells, in the same state copy as the dice.
            val rolledGrid = AllerRetourGameEngine.calculatePotentialScores(
                rolledDiceZone.diceValues,
                gameState.scoreGrid,
                playedCells,
                rolledDiceZone.rollCount
            )
            gameState = gameState.copy(
                diceZone = rolledDiceZone,
                scoreGrid = rolledGrid
            )
        }
    }

    // Update potential scores whenever the dice change
    LaunchedEffect(gameState.diceZone.dice) {
        // Keyed on the dice list, so both rolls and reroll toggles trigger it. The helper reads
        // the holders rather than the captured gameState, so it sees the newest values.
        updatePotentialScores(gameState.diceZone, gameStateState, playedCellsState)
    }

    // Save game state reactively (skip on game over)
    val coroutineScope = rememberCoroutineScope()
    // Reruns after each placement (new grid) and each roll (new roll count).
    LaunchedEffect(gameState.scoreGrid, gameState.diceZone.rollCount) {
        // No save happens before the first placed cell or after game over, so an untouched game is
        // never cached and the deletion at game end is not undone.
        if (!gameState.isGameOver && hasAutoRolled && gameState.playedCells.isNotEmpty()) {
            // The local cache and the remote sync both use this sessionId, which a restored game
            // replaces with its own.
            GameCacheUtils.saveAllerRetourGame(sessionId, gameState, playerId = playerId, moveHistory = movesList.toList())
            GameStateSyncHelper.syncAllerRetourGame(coroutineScope, sessionId, gameState, playerId)
        }
    }

    // Keyed on isGameOver, so the end-of-game work runs when it turns true and not on every
    // recomposition.
    LaunchedEffect(gameState.isGameOver) {
        if (gameState.isGameOver) {
            // Supprimer la sauvegarde quand la partie est terminée
            GameCacheUtils.deleteGame(sessionId)

            // Sauvegarder le score en local
            val scores = mutableListOf<Int>()
            // Flattens the grid row by row with -1 in column 0 of each row; for example a row with
            // scores (label, 3, empty, 12) becomes -1, 3, 0, 12.
            for (row in gameState.scoreGrid.cells.indices) {
                for (col in gameState.scoreGrid.cells[row].indices) {
                    if (col == 0) {
                        scores.add(-1) // Marqueur pour la colonne des numéros
                    } else {
                        scores.add(gameState.scoreGrid.cells[row][col].score ?: 0)
                    }
                }
            }

            // One timestamp in the device time zone, formatted two ways: the locale form for the
            // local record, and the ISO form as playedAt for the backend.
            val now = Clock.System.now()
            val localDateTime = now.toLocalDateTime(TimeZone.currentSystemDefault())
            val dateStr = formatDateLocale(localDateTime)
            val dateIso = formatDateIso(localDateTime)

            val localScore = LocalScore(
                total = gameState.totalScore,
                cellScores = scores,
                date = dateStr,
                playerName = gameState.playerName
            )

            val localRepository = LocalDatabaseRepository()
            // The local score is stored under GameMode.ALLER_RETOUR, with the player name from the
            // state.
            localRepository.insertScore(GameMode.ALLER_RETOUR, localScore)

            // Check achievements
            val scoreData = GameScoreFormatter.formatAllerRetour(
                gameState.scoreGrid,
                gameState.totalScore
            )
            // Achievements are checked from the same formatted score data that the submission
            // sends; the processor gets a null manager when deps is null.
            val achievementActions = AchievementChecker.checkAllerRetourAchievements(scoreData)
            AchievementProcessor.process(achievementActions, deps?.playGamesManager)

            // Submit score to backend
            if (deps != null && ApiConfig.isScoreValid("ALLER_RETOUR", gameState.totalScore)) {
                // Copies the session id into a val before launching, so the coroutine keeps this
                // game's id even if the sessionId var changes later.
                val currentSessId = sessionId
                // Runs on deps.applicationScope, not this effect's scope, so leaving the screen
                // does not cancel the submission through this composition.
                deps.applicationScope.launch {
                    // Holders are passed instead of values, so the coroutine reads the final state
                    // when it runs and can write the score id back for the dialog.
                    saveAndSubmitAllerRetourDemo(currentSessId, deps, movesList, dateIso, turnLogRecorder, gameStateState, submitScoreIdState)
                }
            }
        }
    }

    // Recovery dialog
    if (showRecoveryDialog && recoveryGame != null) {
        // Captured once so that Recover restores exactly the game the dialog shows.
        val rg = recoveryGame!!
        // Recover restores the save, New game deletes the saved session, and Dismiss only hides
        // the dialog and leaves the save in the cache.
        SingleRecoveryDialog(
            game = rg,
            onRecover = { restoreGame(rg) },
            onNewGame = {
                GameCacheUtils.deleteGame(recoveryGame!!.sessionId)
                showRecoveryDialog = false
                recoveryGame = null
            },
            onDismiss = {
                showRecoveryDialog = false
                recoveryGame = null
            }
        )
    }

    // Mode entraînement si pas de joueur connecté
    val isTrainingMode = currentPlayer == null

    // Each callback wraps a top-level handler with the holders, so the handlers work on the
    // current state rather than on a snapshot from an earlier composition.
    AllerRetourGameScreen(
        state = gameState,
        showGameOverDialog = showGameOverDialog,
        isTrainingMode = isTrainingMode,
        rollAnimationState = rollAnimationState,
        diceColor = diceColor,
        celebrationState = celebrationState,
        snackbarMessage = snackbarMessage,
        onRoll = {
            onDemoRoll(selectDiceMessage, triggerRollAll, triggerRollForDice, turnLogRecorder, gameStateState, snackbarMessageState)
        },
        onDiceClick = { index -> onDemoDiceClick(gameStateState, index) },
        onCellClick = { row, column ->
            onDemoCellClick(turnLogRecorder, movesList, arColumnNames, triggerRollAll, gameStateState, playedCellsState, celebrationStateState, row, column)
        },
        onBack = onBack,
        onReplay = onReplay,
        onGameOverDismiss = {
            showGameOverDialog = false
        },
        onCelebrationDismiss = {
            celebrationState = null
        },
        onSnackbarDismiss = {
            snackbarMessage = null
        },
        scoreId = submitScoreId,
        apiClient = deps?.apiClient,
        showAnalysis = showAnalysis
    )
}

/**
 * Reading goes through value, and writing assigns value, which notifies Compose of the whole new
 * state.
 */
private var MutableState<AllerRetourGameScreenState>.demoState: AllerRetourGameScreenState
    get() = this.value
    set(value) { this.value = value }

/**
 * Assigning notifies Compose, but calling add on the returned set does not.
 */
private var MutableState<MutableSet<Pair<Int, Int>>>.playedCells: MutableSet<Pair<Int, Int>>
    get() = this.value
    set(value) { this.value = value }

/**
 * Recomputes the potential scores for the current dice on the grid held in the holder, and writes
 * back a copy with only the grid replaced.
 */
private fun updatePotentialScores(
    diceZone: DiceZoneState,
    demoStateHolder: MutableState<AllerRetourGameScreenState>,
    playedCellsHolder: MutableState<MutableSet<Pair<Int, Int>>>,
) {
    // Before any roll, hasRolled is false and the grid is left untouched.
    if (diceZone.hasRolled) {
        val grid: AllerRetourScoreGridState =
            AllerRetourGameEngine.calculatePotentialScores(
                diceZone.diceValues,
                demoStateHolder.demoState.scoreGrid,
                playedCellsHolder.playedCells,
                diceZone.rollCount,
            )
        demoStateHolder.demoState = demoStateHolder.demoState.copy(scoreGrid = grid)
    }
}

/**
 * Places the content inside the Scaffold padding and lays celebrations over the whole content
 * area.
 */
@Composable
private fun AllerRetourGameScreenContent(
    paddingValues: PaddingValues,
    state: AllerRetourGameScreenState,
    onBack: () -> Unit,
    isTrainingMode: Boolean,
    diceColor: String?,
    celebrationState: CelebrationState?,
    rollAnimationState: DiceRollAnimationState?,
    onRoll: () -> Unit,
    onCellClick: (columnId: Int, dieValue: Int) -> Unit,
    onDiceClick: (Int) -> Unit,
    onCelebrationDismiss: () -> Unit
) {
    // The outer Box takes the Scaffold padding, so the toast and the overlay drawn after the
    // column share its area.
    Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
        // Stats bar, optional training banner, grid and dice zone are stacked from top to bottom,
        // with the grid taking the height left over.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFF5F5F5))
                .padding(top = STATUS_BAR_PADDING),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Game Stats Bar
            AllerRetourStatsBar(
                playerName = state.playerName,
                playerPhotoUrl = state.playerPhotoUrl,
                totalScore = state.totalScore,
                currentTurn = state.currentTurn,
                diceSum = if (state.diceZone.hasRolled) state.diceZone.diceValues.sum() else null,
                onBack = onBack
            )

            // Training Mode Banner (if enabled)
            if (isTrainingMode) {
                TrainingModeBannerCompact()
            }

            // Divider after game HUD
            HorizontalDivider(
                thickness = 2.dp,
                color = Color(0xFF909090)
            )

            // Score Grid takes the remaining height
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
            ) {
                // The grid gets the roll count together with its state, and cell clicks go
                // straight to the given callback.
                AllerRetourScoreGrid(
                    state = state.scoreGrid,
                    rollCount = state.diceZone.rollCount,
                    onCellClick = onCellClick
                )
            }

            // Divider before dice zone
            HorizontalDivider(
                thickness = 2.dp,
                color = Color(0xFF909090)
            )

            // Dice Zone
            DiceZone(
                state = state.diceZone,
                modifier = Modifier.padding(bottom = NAVIGATION_BAR_PADDING),
                enabled = !state.isGameOver,
                rollAnimationState = rollAnimationState ?: DiceRollAnimationState(),
                diceColor = diceColor,
                onRoll = onRoll,
                onDiceClick = onDiceClick
            )
        }

        // Score celebration toast (non-exceptional scores)
        if (celebrationState != null && !celebrationState.type.isExceptional) {
            // The two conditions exclude each other on isExceptional, so at most one of the toast
            // and the overlay is shown for a celebration.
            RemarkableScoreToast(
                isVisible = celebrationState.isVisible,
                celebrationType = celebrationState.type,
                score = celebrationState.score,
                columnName = celebrationState.columnName,
                onDismiss = onCelebrationDismiss
            )
        }

        // Score celebration overlay (exceptional only)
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

/**
 * Demo roll handler: the first roll throws every die, later rolls only the dice marked for reroll.
 */
private fun onDemoRoll(
    selectDiceMessage: String,
    triggerRollAll: () -> Unit,
    triggerRollForDice: (BooleanArray) -> Unit,
    turnLogRecorder: TurnLogRecorder,
    state: MutableState<AllerRetourGameScreenState>,
    snackbarMessage: MutableState<String?>,
) {
    // rollCount 0 marks the start of a turn, when every die is thrown.
    val isFirstRoll = state.value.diceZone.rollCount == 0
    if (!isFirstRoll) {
        // After the first roll at least one die must be marked for reroll; otherwise only the
        // snackbar message is set and nothing rolls or gets logged.
        val hasAnyDiceToReroll = state.value.diceZone.dice.any { it.toReroll }
        if (!hasAnyDiceToReroll) {
            snackbarMessage.value = selectDiceMessage
            return
        }
    }
    if (isFirstRoll) {
        // The animation is started before the state is updated, either for all dice or only for
        // the marked ones.
        triggerRollAll()
    } else {
        triggerRollForDice(state.value.diceZone.diceToReroll)
    }
    // Read before the roll because roll() returns a new zone; this records which dice were kept
    // for this throw.
    val keptBefore = state.value.diceZone.keptDice
    val newDiceZone = state.value.diceZone.roll()
    turnLogRecorder.onRoll(
        newDiceZone.diceValues,
        if (state.value.diceZone.rollCount == 0) BooleanArray(5) else keptBefore,
    )
    // Replacing the dice changes the key of the potential-score effect, which then recomputes the
    // grid.
    state.value = state.value.copy(diceZone = newDiceZone)
}

/**
 * Demo dice click handler: toggles the reroll mark of one die.
 */
private fun onDemoDiceClick(
    state: MutableState<AllerRetourGameScreenState>,
    index: Int,
) {
    // Only the reroll mark of the die at index changes; the new dice list triggers the
    // potential-score effect.
    state.value = state.value.copy(diceZone = state.value.diceZone.toggleDiceToReroll(index))
}

/**
 * Demo cell click handler: places the score, celebrates remarkable scores and starts the next turn.
 */
private fun onDemoCellClick(
    turnLogRecorder: TurnLogRecorder,
    movesList: MutableList<Int>,
    arColumnNames: List<String>,
    triggerRollAll: () -> Unit,
    state: MutableState<AllerRetourGameScreenState>,
    playedCells: MutableState<MutableSet<Pair<Int, Int>>>,
    celebrationState: MutableState<CelebrationState?>,
    row: Int,
    column: Int,
) {
    // Clicks are ignored before the first roll of a turn and when the cell is not playable, so
    // nothing is logged or placed.
    if (!state.value.diceZone.hasRolled) {
        return
    }
    val cell = state.value.scoreGrid.cells[row][column]
    if (!cell.isPlayable) {
        return
    }
    // The score for the chosen cell is worked out from the current dice and grid.
    val score = AllerRetourGameEngine.calculateScoreForCell(
        state.value.diceZone.diceValues,
        row,
        column,
        state.value.scoreGrid,
    )
    // Row 7 holds the column bonus
    val oldBonusScore = state.value.scoreGrid.cells[7][column].score ?: 0
    // The move is logged first. The cell is then added to the shared played set before placeScore,
    // so placeScore and isGameComplete both see it.
    turnLogRecorder.onMove(row, column, score)
    playedCells.value.add(Pair(row, column))
    // The move is stored as a single index computed from row, column and the mode name.
    movesList.add(MoveIndexCalculator.computeIndex(row, column, "ALLER_RETOUR"))
    val updatedGrid = AllerRetourGameEngine.placeScore(
        row,
        column,
        score,
        state.value.scoreGrid,
        playedCells.value,
    )
    // A bonus that goes from 0 to any positive value takes precedence over the row's own
    // remarkable type and celebrates the bonus value rather than the placed score.
    val newBonusScore = updatedGrid.cells[7][column].score ?: 0
    val bonusJustEarned = oldBonusScore == 0 && newBonusScore > 0
    val remarkableType = if (bonusJustEarned) {
        RemarkableScoreType.BONUS
    } else {
        detectAllerRetourRemarkableScore(row, score)
    }
    if (remarkableType != null) {
        val celebrationScore = if (remarkableType == RemarkableScoreType.BONUS) newBonusScore else score
        // Any new celebration replaces the current one; the column label comes from arColumnNames
        // and is null for an index outside it.
        celebrationState.value = CelebrationState(
            true,
            remarkableType,
            celebrationScore,
            arColumnNames.getOrNull(column),
        )
    }
    // Completion is judged from the played-cell set that now includes this move.
    val isGameOver = AllerRetourGameEngine.isGameComplete(playedCells.value)
    // While the game goes on, the next turn starts with an automatic roll
    val newDiceZone = if (!isGameOver) {
        // While the game goes on, the turn is reset and rolled right away with all dice, and that
        // roll is logged with no die kept.
        triggerRollAll()
        val dz = state.value.diceZone.resetTurn().roll()
        turnLogRecorder.onRoll(dz.diceValues, BooleanArray(5))
        dz
    } else {
        // At the end of the game the dice are only reset, not rolled.
        state.value.diceZone.resetTurn()
    }
    // For the new roll, the potential scores are computed on the grid that already holds the
    // placed score; at game end the placed grid is kept as it is.
    val finalGrid = if (!isGameOver) {
        AllerRetourGameEngine.calculatePotentialScores(
            newDiceZone.diceValues,
            updatedGrid,
            playedCells.value,
            newDiceZone.rollCount,
        )
    } else {
        updatedGrid
    }
    // A single copy updates dice, grid, total and game-over together. playedCells is stored as a
    // read-only snapshot of the shared mutable set, and isGameOver turning true starts the
    // end-of-game effect.
    state.value = state.value.copy(
        diceZone = newDiceZone,
        scoreGrid = finalGrid,
        playedCells = playedCells.value.toSet(),
        totalScore = finalGrid.totalScore,
        isGameOver = isGameOver,
    )
}

/**
 * Final sync + submitScore for a completed Aller-Retour demo.
 * A failed sync is only logged; the score is submitted in any case.
 * @param isoDateTime payload.playedAt
 */
private suspend fun saveAndSubmitAllerRetourDemo(
    currentSessionId: String,
    deps: AppDependencies,
    movesList: List<Int>,
    isoDateTime: String,
    turnLogRecorder: TurnLogRecorder,
    stateDelegate: MutableState<AllerRetourGameScreenState>,
    submitScoreIdDelegate: MutableState<String?>,
) {
    // The try covers only the final sync; an exception there is printed in debug builds and the
    // score submission below still runs.
    try {
        val flatRows = mutableListOf<Int>()
        val isPlayedList = mutableListOf<Int>()
        // Grille aplatie ligne par ligne (19 lignes × 4 colonnes)
        for (row in 0 until 19) {
            for (col in 0 until 4) {
                val cell = stateDelegate.value.scoreGrid.cells[row][col]
                flatRows.add(cell.score ?: 0)
                isPlayedList.add(if ((row to col) in stateDelegate.value.playedCells) 1 else 0)
            }
        }
        // diceValues and keptDice each get one leading placeholder, so die i is at index i+1. A
        // die counts as kept when it is not marked for reroll.
        val syncRequest = SaveGameStateRequest(
            sessionId = currentSessionId,
            gameType = "ALLER_RETOUR",
            gameMode = "SOLO",
            totalMoves = 42,
            currentMove = stateDelegate.value.currentTurn,
            diceValues = listOf(0) + stateDelegate.value.diceZone.diceValues.toList(),
            keptDice = listOf(false) + stateDelegate.value.diceZone.dice.map { !it.toReroll },
            rollCount = stateDelegate.value.diceZone.rollCount,
            playerScores = flatRows,
            playerJouee = isPlayedList,
            playerJouable = emptyList(),
            previewScore = stateDelegate.value.totalScore,
        )
        // The returned result is not checked; only a thrown exception reaches the catch.
        deps.apiClient.saveGameState(syncRequest)
    } catch (e: Exception) {
        if (isDebugBuild()) println("[ALLER_RETOUR_SOLO] Erreur sync finale: ${e.message}")
    }
    val scoreData = GameScoreFormatter.formatAllerRetour(
        stateDelegate.value.scoreGrid,
        stateDelegate.value.totalScore,
    )
    // Not wrapped in a try, so an exception here leaves the coroutine launched on
    // applicationScope.
    val result = deps.apiClient.submitScore(
        SubmitScoreRequest(
            gameMode = "ALLER_RETOUR",
            totalScore = stateDelegate.value.totalScore,
            scoreData = scoreData,
            moveHistory = movesList.joinToString(","),
            playedAt = isoDateTime,
            sessionId = currentSessionId,
            playMode = "SOLO",
            turnLog = turnLogRecorder.toJson(),
        ),
    )
    // On success the returned score id goes into the holder, which recomposes the demo and gives
    // the id to the game-over dialog; on error the message is only printed in debug builds.
    when (result) {
        is ApiResult.Success -> {
            if (isDebugBuild()) println("[ALLER_RETOUR_SOLO] Score soumis au backend (sessionId=$currentSessionId): ${result.data.message}")
            submitScoreIdDelegate.value = result.data.scoreId
        }
        is ApiResult.Error -> if (isDebugBuild()) println("[ALLER_RETOUR_SOLO] Erreur soumission score: ${result.message}")
    }
}
