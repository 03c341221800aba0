package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import net.syveria.chris.zenvinex.database.LocalDatabaseRepository
import net.syveria.chris.zenvinex.database.models.GameMode
import net.syveria.chris.zenvinex.database.models.LocalScore
import net.syveria.chris.zenvinex.database.models.SavedGameSummary
import net.syveria.chris.zenvinex.database.models.SavedGameType
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.game.TurnLogRecorder
import net.syveria.chris.zenvinex.game.formatDateIso
import net.syveria.chris.zenvinex.game.formatDateLocale
import net.syveria.chris.zenvinex.network.ApiConfig
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.MoveIndexCalculator
import net.syveria.chris.zenvinex.playgames.AchievementChecker
import net.syveria.chris.zenvinex.playgames.AchievementProcessor
import net.syveria.chris.zenvinex.ui.components.RemarkableScoreType
import net.syveria.chris.zenvinex.ui.components.SingleRecoveryDialog
import net.syveria.chris.zenvinex.ui.components.rememberDiceRollState
import net.syveria.chris.zenvinex.ui.components.resetTurn
import net.syveria.chris.zenvinex.ui.components.roll
import net.syveria.chris.zenvinex.ui.game.GameCacheUtils
import net.syveria.chris.zenvinex.ui.game.GameEngine
import net.syveria.chris.zenvinex.ui.game.GameScoreFormatter
import net.syveria.chris.zenvinex.ui.game.GameStateSyncHelper
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.select_at_least_one_dice

@Composable
fun GameScreenDemo(
    playerName: String = "Joueur",
    playerPhotoUrl: String? = null,
    diceColor: String? = null,
    onBack: () -> Unit = {}
) {
    val celebrationColumnNames = localizedCelebrationColumnNames()
    val sessionIdState = remember { mutableStateOf<String?>(null) }
    var sessionId by sessionIdState
    val showRecoveryDialogState = remember { mutableStateOf(false) }
    var showRecoveryDialog by showRecoveryDialogState
    val recoveryGameState = remember { mutableStateOf<SavedGameSummary?>(null) }
    var recoveryGame by recoveryGameState

    // The State holders themselves are kept, alongside the delegated vars, so the handlers below
    // can read and write the same state outside this composable.
    val stateState = remember {
        mutableStateOf(
            GameScreenState(
                playerName = playerName,
                playerPhotoUrl = playerPhotoUrl
            )
        )
    }
    var state by stateState

    val playedCellsState = remember { mutableStateOf(mutableSetOf<Pair<Int, Int>>()) }
    var playedCells by playedCellsState

    val movesList = remember { mutableListOf<Int>() }
    val turnLogRecorder = remember { TurnLogRecorder() }

    val hasAutoRolledState = remember { mutableStateOf(false) }
    var hasAutoRolled by hasAutoRolledState
    val pendingAutoRollState = remember { mutableStateOf(false) }
    var pendingAutoRoll by pendingAutoRollState
    val pendingAutoValidationState = remember { mutableStateOf(false) }
    var pendingAutoValidation by pendingAutoValidationState
    // The game-over dialog starts visible and is only hidden by its dismiss callback.
    val showGameOverDialogState = remember { mutableStateOf(true) }
    val showGameOverDialog by showGameOverDialogState
    val submitScoreIdState = remember { mutableStateOf<String?>(null) }
    var submitScoreId by submitScoreIdState
    val snackbarMessageState = remember { mutableStateOf<String?>(null) }
    val snackbarMessage by snackbarMessageState
    val selectDiceMessage = stringResource(Res.string.select_at_least_one_dice)
    val (rollAnimationState, triggerRollAll, triggerRollForDice) = rememberDiceRollState()
    val celebrationStateState = remember { mutableStateOf<CelebrationState?>(null) }
    val celebrationState by celebrationStateState

    val deps = AppDependencies.getOrNull()
    val currentPlayer = deps?.authManager?.currentPlayer
    // With no signed-in player the id is the empty string, which also puts the screen in training
    // mode below.
    val playerId = currentPlayer?.id ?: ""

    // Settings
    val showAnalysisState = remember { mutableStateOf(true) }
    var showAnalysis by showAnalysisState
    // If the settings request fails, showAnalysis keeps its default of true.
    LaunchedEffect(Unit) {
        deps?.let { d ->
            when (val result = d.apiClient.getSettings()) {
                is ApiResult.Success -> showAnalysis = result.data.showAnalysis
                is ApiResult.Error -> {}
            }
        }
    }

    // Game recovery
    LaunchedEffect(playerId) {
        // An empty playerId (no signed-in player) is passed as null. Only the first recoverable
        // game is offered.
        val savedGames = GameCacheUtils.getRecoverableGames(SavedGameType.ZENVINEX, playerId.ifEmpty { null })
        if (savedGames.isNotEmpty()) {
            recoveryGame = savedGames.first()
            showRecoveryDialog = true
        } else {
            sessionId = GameCacheUtils.generateSessionId()
        }
    }

    if (showRecoveryDialog && recoveryGame != null) {
        SingleRecoveryDialog(
            game = recoveryGame!!,
            onResume = remember {
                {
                    val g = recoveryGame!!
                    val result = GameCacheUtils.restoreZenviNexGame(g.sessionId)
                    if (result != null) {
                        state = result.first
                        playedCells = result.second.toMutableSet()
                        sessionId = recoveryGame!!.sessionId
                        // Marking the game as already rolled makes the first-roll effect skip, so
                        // the restored dice are kept.
                        hasAutoRolled = true
                    }
                    showRecoveryDialog = false
                }
            },
            onDiscard = remember {
                {
                    GameCacheUtils.deleteGame(recoveryGame!!.sessionId)
                    sessionId = GameCacheUtils.generateSessionId()
                    showRecoveryDialog = false
                }
            },
            onDismiss = remember {
                {
                    // Dismissing leaves the saved game in the cache but starts a fresh session for
                    // this screen.
                    sessionId = GameCacheUtils.generateSessionId()
                    showRecoveryDialog = false
                }
            }
        )
        // While the recovery dialog is open nothing else is composed, so no roll, auto-save or
        // game-over effect can run before the player resumes or discards.
        return
    }

    // sessionId stays null until the recovery check has settled. This keeps the first-roll effect
    // from starting early, so a resumed game's hasAutoRolled flag is already set when that effect
    // runs.
    if (sessionId == null) return

    // Auto-validation after forced move
    LaunchedEffect(pendingAutoValidation) {
        // The pause and automatic placement only apply when a cell has been announced.
        if (pendingAutoValidation && state.announcedCell != null) {
            delay(1000L)

            val (row, column) = state.announcedCell!!
            val score = GameEngine.calculateScoreForCell(
                diceValues = state.diceZone.diceValues,
                row = row,
                column = column,
                existingGrid = state.scoreGrid
            )

            // Row 7 of each column holds that column's bonus. A null score counts as 0, so the
            // bonus counts as just earned only when it goes from 0 to a positive value after this
            // move.
            val oldBonusScore = state.scoreGrid.cells[7][column].score ?: 0

            turnLogRecorder.onMove(
                rowKey = row,
                columnKey = column,
                score = score
            )

            // The shared set is changed in place before placeScore reads it. The state gets a
            // separate toSet() snapshot below.
            playedCells.add(row to column)
            // Each placed move is also appended to movesList as a ZENVINEX move index.
            movesList.add(MoveIndexCalculator.computeIndex(row, column, "ZENVINEX"))

            val newGrid = GameEngine.placeScore(
                row = row,
                column = column,
                score = score,
                existingGrid = state.scoreGrid,
                playedCells = playedCells
            )

            val newBonusScore = newGrid.cells[7][column].score ?: 0
            val bonusJustEarned = oldBonusScore == 0 && newBonusScore > 0

            val celeBonus = if (bonusJustEarned) RemarkableScoreType.BONUS else detectRemarkableScore(row, score)
            if (celeBonus != null) {
                // A bonus celebration shows the bonus total instead of the score of the cell just
                // played.
                val celeBonusScore = if (celeBonus == RemarkableScoreType.BONUS) newBonusScore else score
                celebrationStateState.value = CelebrationState(
                    isActive = true,
                    type = celeBonus,
                    score = celeBonusScore,
                    columnName = celebrationColumnNames.getOrNull(column)
                )
            }

            val isGameOver = GameEngine.isGameComplete(playedCells)

            state = state.copy(
                scoreGrid = newGrid,
                playedCells = playedCells.toSet(),
                totalScore = newGrid.totalScore,
                isGameOver = isGameOver
            )

            // Clearing the key restarts this effect as a no-op. Setting it to true again later
            // then triggers a new validation.
            pendingAutoValidation = false

            if (!isGameOver) {
                pendingAutoRoll = true
            }
        }
    }

    // Auto-roll after forced move
    LaunchedEffect(pendingAutoRoll) {
        if (pendingAutoRoll) {
            delay(1000L)
            // Checked again after the delay, because the grid may have been completed in the
            // meantime.
            val isGameOver = GameEngine.isGameComplete(playedCells)
            if (!isGameOver) {
                triggerRollAll()
                // resetTurn clears the previous turn's held dice before all five are rolled, which
                // is why the kept mask logged below is all false.
                val newDiceZone = state.diceZone.resetTurn().roll()

                turnLogRecorder.onRoll(
                    diceValues = newDiceZone.diceValues,
                    keptMask = BooleanArray(5)
                )

                val newScoreGrid = GameEngine.calculatePotentialScores(
                    diceValues = newDiceZone.diceValues,
                    existingGrid = state.scoreGrid,
                    playedCells = playedCells,
                    rollCount = newDiceZone.rollCount,
                    announcedCell = null
                )
                state = state.copy(
                    diceZone = newDiceZone,
                    scoreGrid = newScoreGrid
                )
            }
            // Cleared even when the game is over. A key left at true would not restart the effect
            // the next time it is set to true.
            pendingAutoRoll = false
        }
    }

    // First dice roll
    LaunchedEffect(Unit) {
        if (!hasAutoRolled) {
            hasAutoRolled = true
            val newDiceZone = state.diceZone.roll()

            turnLogRecorder.onRoll(
                diceValues = newDiceZone.diceValues,
                keptMask = BooleanArray(5)
            )

            val newScoreGrid = GameEngine.calculatePotentialScores(
                diceValues = newDiceZone.diceValues,
                existingGrid = state.scoreGrid,
                playedCells = playedCells,
                rollCount = newDiceZone.rollCount,
                announcedCell = null
            )
            state = state.copy(
                diceZone = newDiceZone,
                scoreGrid = newScoreGrid
            )
        }
    }

    // Potential scores are recomputed whenever the dice or the announced cell change, whatever
    // caused the change.
    LaunchedEffect(state.diceZone.dice, state.announcedCell) {
        updatePotentialScores(stateState, playedCellsState, state.diceZone, state.announcedCell)
    }

    val coroutineScope = rememberCoroutineScope()

    // Auto-save
    LaunchedEffect(state.playedCells, state.diceZone.rollCount) {
        sessionId?.let { localSessionId ->
            if (!state.isGameOver && state.diceZone.rollCount > 0 && playedCells.isNotEmpty()) {
                GameCacheUtils.saveZenviNexGame(
                    sessionId = localSessionId,
                    gameState = state,
                    playedCells = playedCells,
                    playerId = playerId
                )

                GameStateSyncHelper.syncZenviNexGame(
                    scope = coroutineScope,
                    sessionId = localSessionId,
                    gameState = state,
                    playedCells = playedCells,
                    playerId = playerId
                )
            }
        }
    }

    // Game over
    LaunchedEffect(state.isGameOver) {
        if (state.isGameOver) {
            // Removing the cached game means a finished game is never offered for recovery.
            sessionId?.let { GameCacheUtils.deleteGame(it) }

            val cellScores = mutableListOf<Int>()
            for (i in state.scoreGrid.cells.indices) {
                for (j in state.scoreGrid.cells[i].indices) {
                    // The list is row-major with one entry per cell. Column 0 of every row is
                    // stored as -1, and any other unscored cell as 0.
                    if (j == 0) {
                        cellScores.add(-1)
                    } else {
                        cellScores.add(state.scoreGrid.cells[i][j].score ?: 0)
                    }
                }
            }
            val now = kotlin.time.Clock.System.now()
            val localDateTime = now.toLocalDateTime(TimeZone.currentSystemDefault())
            val localPlayedAt = localDateTime.formatDateLocale()
            val isoPlayedAt = localDateTime.formatDateIso()
            val localScore = LocalScore(
                score = state.totalScore,
                cellScores = cellScores,
                playedAt = localPlayedAt,
                playerName = state.playerName
            )
            LocalDatabaseRepository().insertScore(
                gameMode = GameMode.ZENVINEX,
                score = localScore
            )

            val achievementScoreData = GameScoreFormatter.formatZenviNex(state.scoreGrid, state.totalScore)
            val achievementActions = AchievementChecker.checkZenviNexAchievements(achievementScoreData)
            AchievementProcessor.process(achievementActions, deps?.playGamesManager)

            // A score is only submitted when dependencies exist and the total passes
            // ApiConfig.isScoreValid.
            if (deps != null && ApiConfig.isScoreValid("ZENVINEX", state.totalScore)) {
                // The session id is captured now, so the launched block uses the id of the game
                // that just ended.
                val currentSessionId = sessionId
                // Score submission runs in the application scope so it outlives this screen
                deps.applicationScope.launch {
                    // A non-null submitScoreId is handed to GameScreen together with the API
                    // client.
                    submitScoreId = currentSessionId
                }
            }
        }
    }

    val isTrainingMode = currentPlayer == null

    GameScreen(
        state = state,
        showGameOver = showGameOverDialog,
        showAnalysis = showAnalysis,
        rollAnimationState = rollAnimationState,
        diceColor = diceColor,
        celebrationState = celebrationState,
        snackbarMessage = snackbarMessage,
        onDieClick = remember { { index -> onDieClicked(stateState, index) } },
        onCellPreview = remember { { _, _ -> } },
        onRollAll = remember(selectDiceMessage, triggerRollAll, triggerRollForDice, turnLogRecorder) {
            {
                onSelectionConfirmed(selectDiceMessage, triggerRollAll, triggerRollForDice, turnLogRecorder, stateState, snackbarMessageState, playedCellsState, pendingAutoValidationState)
            }
        },
        onCellSelect = remember(turnLogRecorder, movesList, celebrationColumnNames, triggerRollAll) {
            { row, column ->
                onCellSelected(turnLogRecorder, movesList, celebrationColumnNames, triggerRollAll, stateState, playedCellsState, celebrationStateState, row, column)
            }
        },
        onCellHover = remember { { row, column -> onCellClicked(stateState, playedCellsState, row, column) } },
        onCelebrationDismiss = remember { { celebrationStateState.value = null } },
        onGameOverDismiss = remember { { showGameOverDialogState.value = false } },
        onSnackbarDismiss = remember { { snackbarMessageState.value = null } },
        onBack = onBack,
        submitScoreId = submitScoreId,
        client = deps?.apiClient,
        isTrainingMode = isTrainingMode
    )
}
