package net.syveria.chris.zenvinex.ui.screens.duel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.syveria.chris.zenvinex.database.models.GameMode
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.game.DuelGameEngine
import net.syveria.chris.zenvinex.game.TurnLogRecorder
import net.syveria.chris.zenvinex.network.models.MoveIndexCalculator
import net.syveria.chris.zenvinex.network.websocket.GameSyncClient
import net.syveria.chris.zenvinex.ui.components.RemarkableScoreType
import net.syveria.chris.zenvinex.ui.components.rememberDiceRollState
import net.syveria.chris.zenvinex.ui.game.GameCacheUtils
import net.syveria.chris.zenvinex.ui.screens.CelebrationState
import net.syveria.chris.zenvinex.ui.screens.GamePausedDialog
import net.syveria.chris.zenvinex.ui.screens.OpponentDisconnectedDialog
import net.syveria.chris.zenvinex.ui.screens.PauseRequestDialog
import net.syveria.chris.zenvinex.ui.screens.ResumeRequestDialog
import net.syveria.chris.zenvinex.util.Log
import net.syveria.chris.zenvinex.utils.GameModeUtils
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.select_at_least_one_dice

/**
 * Generic container Composable that orchestrates a Yams/duel game using a [DuelGameEngine].
 *
 * This component handles the infrastructure shared across game types:
 * - WebSocket connection and sync
 * - Local bot
 * - Cache persistence and resumption
 * - Turn recording and notation
 * - Dice roll animation
 * - Celebrations (bonus and remarkable scores)
 * - Pause/resume dialogs
 * - Game completion notifications
 *
 * The content composable renders the actual game board and dice, using the
 * [DuelContainerCallbacks] provided.
 *
 * @param engine The [DuelGameEngine] implementation for the specific game type
 * @param gameMode Game mode of this duel
 * @param gameId The game ID, or "bot" for a local game
 * @param botLevel Bot difficulty level
 * @param opponentName Display name of the opponent
 * @param opponentPhotoUrl Optional URL for opponent's avatar photo
 * @param youStart Whether the human player starts first
 * @param resumeSessionId If non-null, resumes a cached game
 * @param backendType Backend game type identifier, used to determine the game mode
 * @param diceColor Dice color
 * @param onBack Callback for navigating back
 * @param content Composable that renders the game UI given current state and callbacks
 */
@Composable
fun <S> GenericDuelContainer(
    engine: DuelGameEngine<S>,
    gameMode: GameMode,
    gameId: String? = "bot",
    botLevel: Int = 2,
    opponentName: String? = "Bot${botLevel + 1}",
    opponentPhotoUrl: String? = null,
    youStart: Boolean = true,
    resumeSessionId: String? = null,
    backendType: String? = null,
    diceColor: String? = null,
    onBack: () -> Unit,
    content: @Composable (DuelContainerCallbacks<S>) -> Unit
) {
    val scope = rememberCoroutineScope()
    val selectDiceMessage = stringResource(Res.string.select_at_least_one_dice)
    val sessionId = remember { resumeSessionId ?: GameCacheUtils.generateSessionId() }

    // Try to restore from cache. The real game id is derived from the saved game.
    val restoredData = remember {
        if (resumeSessionId != null) engine.restoreFromCache(resumeSessionId) else null
    }

    // Get services from DI
    val deps = AppDependencies.getOrNull()
    val currentPlayer = deps?.authManager?.getCurrentPlayer()
    val playerName = currentPlayer?.username ?: "Joueur"
    val playerPhotoUrl = currentPlayer?.photoUrl
    val playerId = currentPlayer?.id ?: ""
    val opponentDisplayName = opponentName ?: "Bot${botLevel + 1}"

    // On resume the gameId parameter is ignored: a throwaway state is rebuilt from the cached data
    // only to read the game id saved with it.
    val actualGameId = remember(restoredData) {
        if (restoredData != null) {
            val stateForGameId = engine.createRestoredState(
                restoredData, botLevel, playerName, playerPhotoUrl, opponentDisplayName
            )
            engine.extractCommonData(stateForGameId).gameId
        } else {
            gameId ?: "bot"
        }
    }
    val isOnlineGame = actualGameId != "bot"
    // Online games carry no bot level (-1), so they are cached and reported as multiplayer games.
    val stateBotLevel = if (isOnlineGame) -1 else botLevel

    // Backend game type for cache saves and logging
    val gameModeStr = remember(actualGameId, backendType) {
        GameModeUtils.determineGameMode(actualGameId, backendType)
    }
    val logTag = remember(gameModeStr) {
        GameModeUtils.formatLogTag(engine.gameType, gameModeStr)
    }

    // Track moves for end-of-game notification
    val movesList = remember { mutableListOf<Int>() }

    // Turn log for notation
    val turnLogRecorder = remember { TurnLogRecorder() }

    // Dice animation state
    val (rollAnimationState, triggerRollAll, triggerRollForDice) = rememberDiceRollState()

    // Move confirmation setting and feature flags
    val moveConfirmationEnabled = remember { mutableStateOf(true) }
    val showAnalysis = remember { mutableStateOf(true) }

    // Load move confirmation setting
    LaunchedEffect(Unit) {
        loadDuelSettings(deps, moveConfirmationEnabled, showAnalysis)
    }

    // Create initial state
    val stateHolder = remember {
        mutableStateOf(
            if (restoredData != null) {
                engine.createRestoredState(restoredData, stateBotLevel, playerName, playerPhotoUrl, opponentDisplayName)
            } else {
                engine.createInitialState(actualGameId, !isOnlineGame, stateBotLevel, playerName, playerPhotoUrl, opponentDisplayName, youStart, opponentPhotoUrl)
            }
        )
    }
    var state by stateHolder

    val snackbarHolder = remember { mutableStateOf<String?>(null) }
    var snackbarMessage by snackbarHolder
    val celebrationHolder = remember { mutableStateOf<CelebrationState?>(null) }
    var celebrationState by celebrationHolder
    val submitScoreId = remember { mutableStateOf<String?>(null) }

    // Pause request dialog state
    var showPauseRequestDialog by remember { mutableStateOf(false) }

    // Game paused dialog (when one player pauses)
    val showGamePausedDialog = remember { mutableStateOf(false) }

    // Resume request dialog (when opponent requests to resume)
    val showResumeRequestDialog = remember { mutableStateOf(false) }

    // Opponent disconnected dialog
    val showOpponentDisconnectedDialog = remember { mutableStateOf(false) }
    val opponentRecoveryTimeRemaining = remember { mutableStateOf(0) }

    // Track last bot move for celebration detection
    val lastBotMove = remember { mutableStateOf<Triple<Int, Int, Int>?>(null) }

    // Track last opponent move for celebration detection (online games)
    val lastOpponentMove = remember { mutableStateOf<Triple<Int, Int, Int>?>(null) }

    // Track bonus scores before a move to detect newly earned bonuses
    // Key is column index, value is bonus score before the move
    var preMoveBonus by remember { mutableStateOf<Map<Int, Int>>(emptyMap()) }

    // Bonus before the opponent move, used to detect newly earned bonuses
    val opponentBonusBeforeMove = remember { mutableStateOf<Pair<Int, Int>?>(null) } // Pair(opponentColumn, bonusBefore)

    // Track if the player was losing at any point during the game
    val wasLosingDuringGame = remember { mutableStateOf(false) }

    // Game result reported by the server; null until known
    val serverGameResult = remember { mutableStateOf<String?>(null) }

    // Game id used for the backend game cache: the server id for online games,
    // the local session id otherwise.
    val backendCacheGameId: String = if (isOnlineGame) actualGameId else sessionId

    // Create GameSyncClient for online games
    val gameSyncClient = remember(isOnlineGame, actualGameId, playerId) {
        Log.d(logTag, "gameSyncClient: isOnlineGame=$isOnlineGame, playerId=$playerId, gameId=$actualGameId")
        // An online game with no known player id gets no sync client; it then takes the local
        // paths below (local rolls, cache saves) even though isOnlineGame is true.
        if (isOnlineGame && playerId.isNotEmpty()) {
            GameSyncClient(deps?.tokenManager ?: NoTokenProvider(), actualGameId, playerId)
        } else null
    }

    // Track WebSocket connection state and turn sync state for online games
    val isWebSocketConnected = remember { mutableStateOf(false) }
    // Online games start unsynced until the server hands over the turn;
    // local games (bot) start synced (no server to sync with)
    val isTurnSyncedFromServer = remember { mutableStateOf(!isOnlineGame) }

    // Connect WebSocket for online games and apply every server event to the state
    LaunchedEffect(gameSyncClient) {
        webSocketSyncEffect(
            gameSyncClient, scope, engine, turnLogRecorder, playerId, isWebSocketConnected, logTag,
            snackbarHolder, isTurnSyncedFromServer, stateHolder, opponentBonusBeforeMove, lastOpponentMove,
            submitScoreId, serverGameResult, showGamePausedDialog, showResumeRequestDialog,
            opponentRecoveryTimeRemaining, showOpponentDisconnectedDialog
        )
    }

    // Guards against closing the client while the forfeit sent by onLeave is in flight
    val forfeitInFlight = remember { mutableStateOf(false) }

    // Close the WebSocket when leaving. Leaving without a forfeit keeps the game open on the
    // server, which then waits for the player to come back.
    DisposableEffect(gameSyncClient) {
        ClientCloseOnDispose(gameSyncClient, forfeitInFlight)
    }

    // Create bot wrapper for single-player games
    val botWrapper = remember(isOnlineGame) {
        if (!isOnlineGame) {
            val bot = engine.createBotWrapper(
                engine.extractCommonData(state).botLevel,
                { diceValues, keptDice, rollNum ->
                    state = engine.onBotRoll(state, diceValues, keptDice, rollNum)
                },
                { row, col, score, _ ->
                    opponentBonusBeforeMove.value = Pair(col, engine.getOpponentBonusScore(state, col))
                    state = engine.applyBotMove(state, row, col, score)
                    lastBotMove.value = Triple(row, col, score)
                },
                {
                    state = engine.onBotTurnEnd(state)
                    // The bot's turn end is the only point where a bot game saves after the
                    // opponent plays.
                    saveCurrentState(engine, sessionId, playerId, backendCacheGameId, scope, state, deps, logTag)
                }
            )
            // Restore bot internal state on resume
            if (restoredData != null) {
                // The bot is created first, then its internal state is rebuilt from the restored
                // game state.
                engine.restoreBotState(bot, state)
            }
            bot
        } else null
    }

    // Extract common data
    val commonData = engine.extractCommonData(state)

    // Unique turn key for triggering bot effect (moveCount + player turn combination)
    val turnKey = Pair(commonData.moveCount, commonData.isPlayerTurn)

    // Auto-roll at the start of the player's turn
    LaunchedEffect(turnKey, isTurnSyncedFromServer.value, isWebSocketConnected.value) {
        autoRollTurn(
            engine, isOnlineGame, gameSyncClient, triggerRollAll, turnLogRecorder, stateHolder,
            isWebSocketConnected, isTurnSyncedFromServer, sessionId, playerId, backendCacheGameId,
            scope, deps, logTag
        )
    }

    // Bot turn effect
    LaunchedEffect(turnKey) {
        botTurnEffect(engine, botWrapper, scope, stateHolder)
    }

    // Detect bot move celebrations
    LaunchedEffect(lastBotMove.value) {
        lastBotMoveCelebration(lastBotMove, engine, opponentBonusBeforeMove, stateHolder, celebrationHolder)
    }

    // Detect opponent (online player) move celebrations
    LaunchedEffect(lastOpponentMove.value) {
        lastOpponentMoveCelebration(lastOpponentMove, engine, opponentBonusBeforeMove, stateHolder, celebrationHolder)
    }

    // Track when player is losing during the game
    val currentMoveCount = commonData.moveCount
    LaunchedEffect(currentMoveCount) {
        wasLosingDuringGameCheck(engine, stateHolder, wasLosingDuringGame)
    }

    // Game end: cache clearance, local history, achievements and score submission
    val gameIsOver = commonData.isGameOver
    // This runs once when the game turns over. It also runs on first composition if the restored
    // state is already over.
    LaunchedEffect(gameIsOver) {
        finishDuel(
            gameIsOver, engine, sessionId, backendCacheGameId, deps, gameMode, stateHolder, logTag,
            serverGameResult, wasLosingDuringGame, movesList, turnLogRecorder, submitScoreId
        )
    }

    // Count down the turn timer between two TURN_TIMER events
    val currentTurnTimeRemaining = commonData.turnTimeRemaining
    val currentTurnTimeTotal = commonData.turnTimeTotal
    // Each tick writes a new remaining time, which changes this key and relaunches the effect.
    // That gives one decrement per second until 0. Example: 30 becomes 29 after one second. Null
    // values or 0 stop it.
    LaunchedEffect(currentTurnTimeRemaining) {
        runTurnTimerTick(currentTurnTimeRemaining, currentTurnTimeTotal, engine, stateHolder)
    }

    // Count down the opponent's recovery time while the disconnected dialog shows
    LaunchedEffect(opponentRecoveryTimeRemaining.value, showOpponentDisconnectedDialog.value) {
        runOpponentRecoveryCountdown(showOpponentDisconnectedDialog, opponentRecoveryTimeRemaining)
    }

    // Callbacks

    val onStateChanged: (S) -> Unit = { newState ->
        val data = engine.extractCommonData(state)
        if (data.isPlayerTurn) {
            // Only on the player's turn, per-column bonuses are snapshotted from the state being
            // replaced. onMove compares against this snapshot.
            val bonusMap = mutableMapOf<Int, Int>()
            for (col in 0 until engine.columnCount) {
                bonusMap[col] = engine.getBonusScore(state, col)
            }
            preMoveBonus = bonusMap
        }
        state = newState
    }

    // At most 3 rolls per turn, and only on the player's turn.
    val onRoll: () -> Unit = {
        val data = engine.extractCommonData(state)
        if (data.playerRollCount < 3 && data.isPlayerTurn) {
            val selectionRequired = engine.hasToReroll(state)
            // After the first roll a reroll goes ahead only when hasToReroll is true. Otherwise
            // the snackbar asks the player to select dice.
            if (data.playerRollCount > 0 && !selectionRequired) {
                snackbarMessage = selectDiceMessage
            } else {
                // Determine which dice to reroll for the animation
                when (data.playerRollCount) {
                    0 -> triggerRollAll()  // First roll - animate all dice
                    else -> {
                        // Assumes 5 dice. The reroll mask is the inverse of the kept flags, for
                        // example kept [T,F,F,T,F] rerolls [F,T,T,F,T].
                        val toReroll = BooleanArray(5) { !data.playerKeptDice[it] }
                        triggerRollForDice(toReroll)
                    }
                }

                // On the online path the state is not rolled locally and nothing is saved here.
                if (isOnlineGame && gameSyncClient != null && isWebSocketConnected.value) {
                    scope.launch {
                        sendRollRequest(gameSyncClient, data)
                    }
                } else {
                    val prevKeptDice = engine.extractCommonData(state).playerKeptDice
                    state = engine.localRoll(state, false)
                    turnLogRecorder.onRoll(
                        engine.extractCommonData(state).playerDice,
                        prevKeptDice
                    )
                    saveCurrentState(engine, sessionId, playerId, backendCacheGameId, scope, state, deps, logTag)
                }
            }
        }
    }

    // Dice can only be toggled after the first roll of the turn.
    val onToggleDie: (Int) -> Unit = { index ->
        val data = engine.extractCommonData(state)
        if (data.playerRollCount > 0 && data.isPlayerTurn) {
            state = engine.toggleDie(state, index)
        }
    }

    // bonusAfter is read from the current state, so the move must already be applied through
    // onStateChanged before onMove runs.
    val onMove: (Int, Int, Int) -> Unit = { row, columnIndex, score ->
        // Track for notation
        turnLogRecorder.onMove(row, columnIndex, score)
        movesList.add(MoveIndexCalculator.computeIndex(row, columnIndex, engine.gameType))

        // Track player move for offline bot
        botWrapper?.recordOpponentMove(row, columnIndex, score)

        // Check for a newly earned bonus or a remarkable score
        val bonusBefore = preMoveBonus[columnIndex] ?: 0
        val bonusAfter = engine.getBonusScore(state, columnIndex)

        val bonusJustEarned = bonusBefore == 0 && bonusAfter > 0
        if (bonusJustEarned) {
            celebrationState = CelebrationState(
                isVisible = true,
                type = RemarkableScoreType.BONUS,
                score = bonusAfter,
                columnName = engine.getColumnName(columnIndex),
                playerName = playerName
            )
        } else {
            val remarkableScore = engine.detectRemarkableScore(row, columnIndex, score)
            if (remarkableScore != null) {
                celebrationState = CelebrationState(
                    isVisible = true,
                    type = RemarkableScoreType.valueOf(remarkableScore),
                    score = score,
                    columnName = engine.getColumnName(columnIndex),
                    playerName = playerName
                )
            }
        }

        if (isOnlineGame && gameSyncClient != null && isWebSocketConnected.value) {
            scope.launch {
                // The grid is read inside the coroutine, from the state at the time it runs.
                sendMoveAndEndTurn(engine, gameSyncClient, row, columnIndex, score, stateHolder)
            }
        }

        // Save after player move
        saveCurrentState(engine, sessionId, playerId, backendCacheGameId, scope, state, deps, logTag)
    }

    // The local cache entry is deleted before leaving. The forfeit goes out only while the socket
    // is connected and an application scope exists to outlive this screen.
    val onLeave: () -> Unit = {
        engine.deleteFromCache(sessionId)
        // Forfeit server-side on the application scope so the message survives the
        // navigation triggered by onBack(). forfeitInFlight keeps onDispose from
        // closing the client before the forfeit is sent; sendForfeitAndClose closes it.
        val appScope = deps?.applicationScope
        if (isOnlineGame && gameSyncClient != null && isWebSocketConnected.value && appScope != null) {
            // This is set before launching, so the disposal triggered by onBack() sees it and
            // leaves the client open.
            forfeitInFlight.value = true
            appScope.launch {
                sendForfeitAndClose(gameSyncClient, logTag)
            }
        }
        onBack()
    }

    // Saves before navigating away. For online games the disposal that follows only closes the
    // socket, so the game can be rejoined.
    val onBackWithSave: () -> Unit = {
        saveCurrentState(engine, sessionId, playerId, backendCacheGameId, scope, state, deps, logTag)
        onBack()
    }

    val onPauseRequest: () -> Unit = {
        showPauseRequestDialog = true
    }

    val onRequestResume: () -> Unit = {
        if (isOnlineGame && gameSyncClient != null && isWebSocketConnected.value) {
            scope.launch {
                sendResumeRequestAndMark(gameSyncClient, engine, stateHolder)
            }
        }
    }

    val onResumeConfirm: () -> Unit = {
        if (isOnlineGame && gameSyncClient != null && isWebSocketConnected.value) {
            scope.launch {
                sendResumeAccept(gameSyncClient)
            }
        }
        showResumeRequestDialog.value = false
    }

    val onResumeDismiss: () -> Unit = {
        if (isOnlineGame && gameSyncClient != null && isWebSocketConnected.value) {
            scope.launch {
                sendDuelResumeDecline(gameSyncClient)
            }
        }
        showResumeRequestDialog.value = false
    }

    // Build callbacks object
    val callbacks = DuelContainerCallbacks(
        state,
        onStateChanged,
        onRoll,
        onToggleDie,
        onMove,
        onLeave,
        onBackWithSave,
        onPauseRequest,
        onRequestResume,
        onResumeConfirm,
        onResumeDismiss,
        snackbarMessage,
        { snackbarMessage = null },
        celebrationState,
        { celebrationState = null },
        rollAnimationState,
        isOnlineGame,
        playerId,
        playerName,
        showPauseRequestDialog,
        { showPauseRequestDialog = it },
        showGamePausedDialog.value,
        { showGamePausedDialog.value = it },
        showResumeRequestDialog.value,
        showOpponentDisconnectedDialog.value,
        { showOpponentDisconnectedDialog.value = it },
        opponentRecoveryTimeRemaining.value,
        moveConfirmationEnabled.value,
        submitScoreId.value,
        deps?.apiClient,
        showAnalysis.value
    )

    // Dialogs
    if (showPauseRequestDialog) {
        val data = engine.extractCommonData(state)
        PauseRequestDialog(
            pausesRemaining = data.playerPausesRemaining,
            onConfirm = {
                if (isOnlineGame && gameSyncClient != null && isWebSocketConnected.value) {
                    scope.launch {
                        sendDuelPause(gameSyncClient)
                    }
                }
                showPauseRequestDialog = false
            },
            onCancel = { showPauseRequestDialog = false }
        )
    }

    if (showGamePausedDialog.value) {
        val data = engine.extractCommonData(state)
        // The dialog treats the pause as the player's own only when the state's pausedBy matches
        // the current player id.
        val isPlayerPaused = data.pausedBy == playerId
        GamePausedDialog(
            pausedByMe = isPlayerPaused,
            opponentName = data.opponentName,
            onRequestResume = onRequestResume,
            onDismiss = { showGamePausedDialog.value = false }
        )
    }

    if (showResumeRequestDialog.value) {
        val data = engine.extractCommonData(state)
        ResumeRequestDialog(
            opponentName = data.opponentName,
            onAccept = onResumeConfirm,
            onDecline = onResumeDismiss
        )
    }

    if (showOpponentDisconnectedDialog.value) {
        val data = engine.extractCommonData(state)
        OpponentDisconnectedDialog(
            opponentName = data.opponentName,
            recoveryTimeSeconds = opponentRecoveryTimeRemaining.value,
            onDismiss = { showOpponentDisconnectedDialog.value = false }
        )
    }

    // Render content composable
    content(callbacks)
}

/**
 * Saves the current state to cache (local + shared backend if in-progress).
 */
internal fun <S> saveCurrentState(
    engine: DuelGameEngine<S>,
    sessionId: String,
    playerId: String,
    backendCacheGameId: String,
    scope: CoroutineScope,
    currentState: S,
    deps: AppDependencies?,
    logTag: String
) {
    val data = engine.extractCommonData(currentState)
    // Finished games are never saved.
    if (data.isGameOver) return
    // Nothing is saved for a move count of 0 or 1, so a game becomes resumable only from move 2
    // on.
    if (data.moveCount <= 1) return

    // A null serialization skips the backend save. The local save is whatever saveToCache does.
    val serialized = engine.saveToCache(sessionId, currentState, playerId)
    // Persist a shared backend cache entry for in-progress games
    if (serialized != null && backendCacheGameId.isNotEmpty() && data.moveCount > 0) {
        // The backend save is fire-and-forget on the given scope. Failures are only logged in
        // debug builds and are not retried.
        scope.launch {
            try {
                // Without an API client the backend save is silently skipped.
                val apiClient = deps?.apiClient ?: return@launch
                val cacheRequest = engine.buildBackendCacheRequest(currentState, serialized, backendCacheGameId)
                apiClient.saveGameCache(cacheRequest)
            } catch (e: Exception) {
                Log.d(logTag, "Error saving cache to backend: ${e.message}")
            }
        }
    }
}
