/*
 * Runs one local session of the Aller-Retour dice game and wires its game state to the engine, the
 * local cache, the local score database and the backend. The demo composable keeps the state in
 * remembered Compose state. Keyed effects load the analysis setting, offer recovery of an
 * unfinished saved game, make the first roll once recovery is settled, recompute potential scores
 * when the dice change and autosave after each change. A further effect stores, checks and submits
 * the score once the game is over. The UI callbacks roll, freeze and score cells; each scored cell
 * resets the dice and, unless the game is over, immediately rolls for the next turn.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Clock
import net.syveria.chris.zenvinex.database.LocalDatabaseRepository
import net.syveria.chris.zenvinex.database.models.GameMode
import net.syveria.chris.zenvinex.database.models.LocalScore
import net.syveria.chris.zenvinex.database.models.SavedGameSummary
import net.syveria.chris.zenvinex.database.models.SavedGameType
import net.syveria.chris.zenvinex.database.models.ScoreCategory
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.game.TurnLogRecorder
import net.syveria.chris.zenvinex.game.formatDateIso
import net.syveria.chris.zenvinex.game.formatDateLocale
import net.syveria.chris.zenvinex.network.ApiConfig
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.playgames.AchievementChecker
import net.syveria.chris.zenvinex.playgames.AchievementProcessor
import net.syveria.chris.zenvinex.ui.components.DiceZoneState
import net.syveria.chris.zenvinex.ui.components.SingleRecoveryDialog
import net.syveria.chris.zenvinex.ui.components.rememberDiceRollState
import net.syveria.chris.zenvinex.ui.components.roll
import net.syveria.chris.zenvinex.ui.game.AllerRetourGameEngine
import net.syveria.chris.zenvinex.ui.game.GameCacheUtils
import net.syveria.chris.zenvinex.ui.game.GameScoreFormatter
import net.syveria.chris.zenvinex.ui.game.GameStateSyncHelper
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.col_descendant
import zenvinex.composeapp.generated.resources.col_libre
import zenvinex.composeapp.generated.resources.col_montant
import zenvinex.composeapp.generated.resources.select_at_least_one_dice

/**
 * Returns the background color for a given [ScoreCategory].
 */
private fun getAllerRetourScoreCategoryColor(category: ScoreCategory): Color {
    // The when is used as an expression over the enum, so it must cover every ScoreCategory, and
    // adding a category will not compile until it gets a color here.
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
    // Dark text goes on the two light backgrounds (BLANC, JAUNE) and white on the other four. The
    // branches must stay in step with the background mapping above.
    return when (category) {
        ScoreCategory.BLANC, ScoreCategory.JAUNE -> Color(0xFF333333)
        ScoreCategory.VERT, ScoreCategory.BLEU, ScoreCategory.ROUGE, ScoreCategory.NOIR -> Color.White
    }
}

/**
 * Owns every piece of game state and passes it, with all callbacks, to AllerRetourGameScreen. The
 * defaults let it run with no arguments.
 */
@Composable
fun AllerRetourGameScreenDemo(
    playerName: String = "Joueur",
    playerPhotoUrl: String? = null,
    diceColor: String? = null,
    onBack: (() -> Unit)? = {}
) {
    var gameState by remember {
        mutableStateOf(AllerRetourGameScreenState(playerName, playerPhotoUrl))
    }
    // This holds the (row, column) pairs already scored. It is the set given to
    // calculatePotentialScores and checked in onCellClick to refuse a second entry in the same
    // cell.
    var playedCells by remember { mutableStateOf<Set<Pair<Int, Int>>>(mutableSetOf()) }
    // A plain list, not Compose state, because it is never displayed. It gains one encoded cell
    // index per entry and is sent with the score at game over.
    val movesList = remember { mutableListOf<Int>() }
    val turnLogRecorder = remember { TurnLogRecorder() }
    var hasAutoRolled by remember { mutableStateOf(false) }
    var showGameOverDialog by remember { mutableStateOf(true) }
    var submitScoreId by remember { mutableStateOf<String?>(null) }
    var snackbarMessage by remember { mutableStateOf<String?>(null) }
    // The string is resolved here during composition because the roll callback runs outside
    // composition and cannot call stringResource.
    val selectDiceMessage = stringResource(Res.string.select_at_least_one_dice)
    // Index 0 is an empty label for the number column, so a grid column index maps straight to its
    // label. The list size, 4, is also the stride used to encode moves.
    val arColumnNames = listOf("", stringResource(Res.string.col_libre), stringResource(Res.string.col_descendant), stringResource(Res.string.col_montant))

    // Animation state
    val (rollAnimationState, triggerRollAll, triggerRollForDice) = rememberDiceRollState()

    // Celebration state
    var celebrationState by remember { mutableStateOf<CelebrationState?>(null) }

    // Session ID for game cache
    var sessionId by remember { mutableStateOf(GameCacheUtils.generateSessionId()) }
    // These two values drive SingleRecoveryDialog. They are cleared together by every dialog
    // outcome.
    var showRecoveryDialog by remember { mutableStateOf(false) }
    var recoveryGame by remember { mutableStateOf<SavedGameSummary?>(null) }

    // Récupérer le player ID si disponible (chaîne vide si aucun joueur connecté)
    val deps = AppDependencies.getOrNull()
    val currentPlayer = deps?.authManager?.currentPlayer
    // The ID is an empty string when nobody is signed in; the recovery query turns it back into
    // null through ifEmpty.
    val playerId = currentPlayer?.id ?: ""

    // Analysis setting
    var showAnalysis by remember { mutableStateOf(true) }

    // Load analysis setting
    LaunchedEffect(Unit) {
        // Without dependencies, or on an API error, showAnalysis stays at its default of true.
        deps?.let { d ->
            when (val result = d.apiClient.getSettings()) {
                is ApiResult.Success -> showAnalysis = result.data.showAnalysis
                is ApiResult.Error -> { } // Keep default
            }
        }
    }

    // Check for incomplete game to recover
    LaunchedEffect(Unit) {
        val recoverableGames = GameCacheUtils.getRecoverableGames(SavedGameType.ALLER_RETOUR, playerId.ifEmpty { null })
        if (recoverableGames.isNotEmpty()) {
            // Only the first recoverable game is offered, even if the cache returns several.
            recoveryGame = recoverableGames.first()
            showRecoveryDialog = true
        }
    }

    // Trigger automatique du premier lancer au démarrage (uniquement après résolution du recovery)
    LaunchedEffect(showRecoveryDialog) {
        // The effect is keyed on showRecoveryDialog, so it runs again when the dialog closes.
        // hasAutoRolled makes the opening roll happen at most once, and a restored game sets it to
        // true so it is not rerolled.
        if (!hasAutoRolled && !showRecoveryDialog) {
            hasAutoRolled = true
            val rolledDiceZone = gameState.diceZone.roll()
            // LOG persistant: roll auto au démarrage
            turnLogRecorder.onRoll(rolledDiceZone.diceValues, BooleanArray(5))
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

    // Potential scores are recomputed from the given dice and roll count against the current grid
    // and playedCells. Only scoreGrid in the state is replaced.
    fun updatePotentialScores(diceZone: DiceZoneState) {
        val updatedGrid = AllerRetourGameEngine.calculatePotentialScores(
            diceZone.diceValues,
            gameState.scoreGrid,
            playedCells,
            diceZone.rollCount
        )
        gameState = gameState.copy(scoreGrid = updatedGrid)
    }

    // Update potential scores whenever the dice change
    LaunchedEffect(gameState.diceZone.dice) {
        // The key is the dice list, so every roll or freeze toggle that produces new dice reruns
        // this.
        updatePotentialScores(gameState.diceZone)
    }

    // Save game state reactively (skip on game over)
    val coroutineScope = rememberCoroutineScope()
    // The key is the grid plus the roll count, so both a scored cell and a reroll trigger a save.
    LaunchedEffect(gameState.scoreGrid, gameState.diceZone.rollCount) {
        // No save happens before the opening roll, before any cell is scored or after the game
        // ends. A finished game is deleted from the cache rather than saved.
        if (!gameState.isGameOver && hasAutoRolled && gameState.playedCells.isNotEmpty()) {
            GameCacheUtils.saveAllerRetourGame(sessionId, gameState, playerId = playerId)
            GameStateSyncHelper.syncAllerRetourGame(coroutineScope, sessionId, gameState, playerId)
        }
    }

    LaunchedEffect(gameState.isGameOver) {
        if (gameState.isGameOver) {
            // Supprimer la sauvegarde quand la partie est terminée
            GameCacheUtils.deleteGame(sessionId)

            // Sauvegarder le score en local
            val scores = mutableListOf<Int>()
            // The grid is flattened row by row. For a 4-column row with scores 5, unscored and 12,
            // the list gets -1, 5, 0, 12: column 0 is always -1 and an empty cell counts as 0.
            for (row in gameState.scoreGrid.cells.indices) {
                for (col in gameState.scoreGrid.cells[row].indices) {
                    if (col == 0) {
                        scores.add(-1) // Marqueur pour la colonne des numéros
                    } else {
                        scores.add(gameState.scoreGrid.cells[row][col].score ?: 0)
                    }
                }
            }

            // The same instant is formatted twice: the locale form is stored with the local score
            // and the ISO form goes to the backend.
            val now = Clock.System.now()
            val localDateTime = now.toLocalDateTime(TimeZone.currentSystemDefault())
            val dateStr = formatDateLocale(localDateTime)
            val dateIso = formatDateIso(localDateTime)

            val localScore = LocalScore(
                totalScore = gameState.totalScore,
                yblLines = scores,
                createdAt = dateStr,
                playerName = gameState.playerName
            )

            // The local score is written on every game over, whether or not the backend submission
            // below runs.
            val localRepository = LocalDatabaseRepository()
            localRepository.insertScore(GameMode.ALLER_RETOUR, localScore)

            // Check achievements
            val scoreData = GameScoreFormatter.formatAllerRetour(
                gameState.scoreGrid,
                gameState.totalScore
            )
            // The achievement actions come from the formatted grid and total. The Play Games
            // manager passed to the processor is null when dependencies are missing.
            val achievementActions = AchievementChecker.checkAllerRetourAchievements(scoreData)
            AchievementProcessor.process(achievementActions, deps?.playGamesManager)

            // Submit score to backend
            if (deps != null && ApiConfig.isScoreValid("ALLER_RETOUR", gameState.totalScore)) {
                // The session ID is captured before launching, so a later change to sessionId
                // cannot alter what this request sends.
                val currentSessId = sessionId
                // The request runs in the application scope, not the screen scope, so leaving the
                // screen does not cancel it.
                deps.applicationScope.launch {
                    val response = deps.apiClient.submitAllerRetourScore(
                        playerName = gameState.playerName,
                        score = gameState.totalScore,
                        date = dateIso,
                        playerId = deps.authManager.currentPlayer?.id,
                        moves = movesList.toList(),
                        turnLog = turnLogRecorder.turnLog,
                        sessionId = currentSessId
                    )
                    // Only a successful response sets submitScoreId; an error leaves it null.
                    if (response is ApiResult.Success) {
                        submitScoreId = response.data.id
                    }
                }
            }
        }
    }

    // Recovery dialog
    if (showRecoveryDialog && recoveryGame != null) {
        // The dialog is shown only while recoveryGame is non-null. The callbacks still re-read the
        // state when they run.
        val rg = recoveryGame!!
        SingleRecoveryDialog(
            game = rg,
            onRestore = {
                val restored = GameCacheUtils.restoreAllerRetourGame(recoveryGame!!.sessionId)
                if (restored != null) {
                    // Session, state and played cells are replaced only if the cache restore
                    // succeeds. On failure the dialog still closes and a new game starts with the
                    // generated session.
                    sessionId = recoveryGame!!.sessionId
                    gameState = restored.first
                    playedCells = restored.second.toMutableSet()
                    // This stops the opening-roll effect from rolling over the restored dice when
                    // the dialog closes.
                    hasAutoRolled = true
                }
                showRecoveryDialog = false
                recoveryGame = null
            },
            onDelete = {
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

    // Training mode is true exactly when no player is signed in.
    AllerRetourGameScreen(
        gameState = gameState,
        showGameOver = showGameOverDialog,
        isTrainingMode = isTrainingMode,
        rollAnimationState = rollAnimationState,
        diceColor = diceColor,
        celebrationState = celebrationState,
        snackbarMessage = snackbarMessage,
        onRollClick = {
            val diceZone = gameState.diceZone
            val keptDice = BooleanArray(diceZone.dice.size) { diceZone.dice[it].isFrozen }
            // After the first roll, at least one die must be left free to reroll
            if (diceZone.rollCount > 0 && keptDice.all { it }) {
                // After the first roll, with all five dice frozen, a roll would change nothing, so
                // the snackbar message is shown instead and the state is untouched.
                snackbarMessage = selectDiceMessage
            } else {
                val rolledDiceZone = diceZone.roll()
                turnLogRecorder.onRoll(rolledDiceZone.diceValues, keptDice)
                // With nothing kept, a single whole-hand animation plays; otherwise each unfrozen
                // die is animated by index.
                if (keptDice.none { it }) {
                    triggerRollAll()
                } else {
                    keptDice.forEachIndexed { index, kept -> if (!kept) triggerRollForDice(index) }
                }
                gameState = gameState.copy(diceZone = rolledDiceZone)
            }
        },
        onDiceClick = { index ->
            if (gameState.canFreezeDice) {
                // Freezing is ignored whenever the state reports canFreezeDice as false.
                val updatedDiceZone = gameState.diceZone.toggleFreeze(index)
                gameState = gameState.copy(diceZone = updatedDiceZone)
            }
        },
        onCellClick = { row, column ->
            // A score can only be entered after the first roll
            if (gameState.diceZone.rollCount < 1) return@AllerRetourGameScreen
            if (playedCells.contains(row to column)) return@AllerRetourGameScreen

            val cell = gameState.scoreGrid.cells[row][column]
            val selCellScore = cell.potentialScore ?: return@AllerRetourGameScreen

            // LOG persistant: ajouter la note au scorecard
            turnLogRecorder.onScoreEntry(
                diceValues = gameState.diceZone.diceValues,
                row = row, column = column, colLabel = arColumnNames[column], score = selCellScore
            )
            movesList.add(row * arColumnNames.size + column)

            val updatedPlayedCells = playedCells + (row to column)
            playedCells = updatedPlayedCells
            val updatedGrid = gameState.scoreGrid.updateScore(row, column, selCellScore)

            if (selCellScore == 0) {
                // A zero entry is accepted like any other score and also triggers the zero
                // celebration.
                celebrationState = CelebrationState(type = CelebrationType.CELEBRATE_0)
            }

            gameState = gameState.copy(
                scoreGrid = updatedGrid,
                totalScore = gameState.totalScore + selCellScore,
                diceZone = DiceZoneState(rollCount = 0, isInitialState = false)
            )

            if (!gameState.isGameOver) {
                // Start the next turn with a fresh roll
                val rolledDiceZone = gameState.diceZone.roll()
                // The new turn's roll keeps nothing, as the fresh DiceZoneState above freezes no
                // dice.
                turnLogRecorder.onRoll(rolledDiceZone.diceValues, BooleanArray(5))
                // updatedPlayedCells is used here because the local val holds the set that
                // includes the cell just scored.
                val rolledGrid = AllerRetourGameEngine.calculatePotentialScores(
                    rolledDiceZone.diceValues,
                    gameState.scoreGrid,
                    updatedPlayedCells,
                    rolledDiceZone.rollCount
                )
                // This replaces the state copied just above, so the rolled dice and their
                // potential scores are set together.
                gameState = gameState.copy(diceZone = rolledDiceZone, scoreGrid = rolledGrid)
                // The whole-hand animation is started for the automatic roll of the next turn.
                triggerRollAll()
            }
        },
        onBack = onBack,
        onGameOverDismiss = {
            showGameOverDialog = false
        },
        onCelebrationDismiss = {
            celebrationState = null
        },
        onSnackbarDismiss = {
            snackbarMessage = null
        },
        submitScoreId = submitScoreId,
        apiClient = deps?.apiClient,
        showAnalysis = showAnalysis
    )
}
