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
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.syveria.chris.zenvinex.database.models.GameMode
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.game.DuelGameEngine
import net.syveria.chris.zenvinex.game.TurnLogRecorder
import net.syveria.chris.zenvinex.network.TokenProvider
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
import net.syveria.chris.zenvinex.util.isDebugBuild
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

    // On resume the gameId parameter is ignored: a throwaway state is rebuilt from the cached data
    // only to read the game id saved with it.
    val actualGameId = remember(restoredData) {
        if (restoredData != null) {
            val stateForGameId = engine.createRestoredState(
                restoredData, botLevel, playerName, playerPhotoUrl, opponentName
            )
            engine.extractCommonData(stateForGameId).gameId
        } else {
            gameId
        }
    }
    // A game counts as online whenever the id differs from "bot", including a null id.
    val isOnlineGame = actualGameId != "bot"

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
    var moveConfirmationEnabled by remember { mutableStateOf(true) }
    var showAnalysis by remember { mutableStateOf(true) }

    // Load move confirmation setting
    LaunchedEffect(Unit) {
        moveConfirmationEnabled = deps?.settingsRepository?.getMoveConfirmationEnabled() ?: true
        showAnalysis = deps?.settingsRepository?.getShowAnalysisEnabled() ?: true
    }

    // Create initial state
    var state by remember {
        mutableStateOf(
            if (restoredData != null) {
                engine.createRestoredState(restoredData, botLevel, playerName, playerPhotoUrl, opponentName)
            } else {
                engine.createInitialState(gameId, !isOnlineGame, botLevel, playerName, playerPhotoUrl, opponentName, youStart, opponentPhotoUrl)
            }
        )
    }

    var snackbarMessage by remember { mutableStateOf<String?>(null) }
    var celebrationState by remember { mutableStateOf<CelebrationState?>(null) }
    var submitScoreId by remember { mutableStateOf<String?>(null) }

    // Pause request dialog state
    var showPauseRequestDialog by remember { mutableStateOf(false) }

    // Game paused dialog (when one player pauses)
    var showGamePausedDialog by remember { mutableStateOf(false) }

    // Resume request dialog (when opponent requests to resume)
    var showResumeRequestDialog by remember { mutableStateOf(false) }

    // Opponent disconnected dialog
    var showOpponentDisconnectedDialog by remember { mutableStateOf(false) }
    var opponentRecoveryTimeRemaining by remember { mutableStateOf(0) }

    // Track last bot move for celebration detection
    var lastBotMove by remember { mutableStateOf<Triple<Int, Int, Int>?>(null) }

    // Track last opponent move for celebration detection (online games)
    var lastOpponentMove by remember { mutableStateOf<Triple<Int, Int, Int>?>(null) }

    // Track bonus scores before a move to detect newly earned bonuses
    // Key is column index, value is bonus score before the move
    var preMoveBonus by remember { mutableStateOf<Map<Int, Int>>(emptyMap()) }

    // Bonus before the opponent move, used to detect newly earned bonuses
    var opponentBonusBeforeMove by remember { mutableStateOf<Pair<Int, Int>?>(null) } // Pair(opponentColumn, bonusBefore)

    // Track if the player was losing at any point during the game
    var wasLosingDuringGame by remember { mutableStateOf(false) }

    // Game result reported by the server; null until known
    var serverGameResult: String? by remember { mutableStateOf(null) }

    // Game id used for the backend game cache: the server id for online games,
    // the local session id otherwise.
    val backendCacheGameId: String = if (isOnlineGame) actualGameId else sessionId

    // Create GameSyncClient for online games
    val gameSyncClient = remember(isOnlineGame, actualGameId, playerId) {
        if (isDebugBuild()) {
            println("$logTag gameSyncClient: isOnlineGame=$isOnlineGame, playerId=$playerId, gameId=$actualGameId")
        }
        // An online game with no known player id gets no sync client; it then takes the local
        // paths below (local rolls, cache saves) even though isOnlineGame is true.
        if (isOnlineGame && playerId.isNotEmpty()) {
            GameSyncClient(
                deps?.tokenManager ?: object : TokenProvider {
                    override suspend fun getToken(): String? = null
                },
                actualGameId,
                playerId
            )
        } else null
    }

    // Track WebSocket connection state and turn sync state for online games
    var isWebSocketConnected by remember { mutableStateOf(false) }
    // Online games start unsynced until the server hands over the turn;
    // local games (bot) start synced (no server to sync with)
    var isTurnSyncedFromServer by remember { mutableStateOf(!isOnlineGame) }

    // Connect WebSocket for online games
    LaunchedEffect(gameSyncClient) {
        if (gameSyncClient != null) {
            // Both collectors run on the composition scope, so they live until the container
            // leaves composition. They are launched before connect() is called.
            scope.launch {
                gameSyncClient.connectionState.collect { wsState ->
                    isWebSocketConnected = (wsState == net.syveria.chris.zenvinex.network.websocket.WebSocketState.CONNECTED)
                    if (isDebugBuild()) {
                        println("$logTag WebSocket state: $wsState, isConnected=$isWebSocketConnected")
                    }
                }
            }
            scope.launch {
                gameSyncClient.events.collect { event ->
                    when (event) {
                        is net.syveria.chris.zenvinex.network.models.ServerRequestMove -> {
                            if (isDebugBuild()) println("$logTag Server requesting move: turnTimeLimit=${event.turnTimeLimit}")
                            // This is the only place the turn is marked as synced, and nothing
                            // shown resets it to false. Once set, later turns never wait for it
                            // again.
                            isTurnSyncedFromServer = true
                        }
                        is net.syveria.chris.zenvinex.network.models.ServerConfirmMove -> {
                            if (isDebugBuild()) println("$logTag Move confirmed by server: gameOver=${event.gameOver}")
                        }
                        is net.syveria.chris.zenvinex.network.models.ServerOpponentMove -> {
                            if (isDebugBuild()) println("$logTag Opponent move: row=${event.row}, col=${event.col}, cellIndex=${event.cellIndex}")
                            turnLogRecorder.onMove(event.row, event.col, event.cellIndex)
                            // The bonus is captured before the move is applied, so the celebration
                            // effect can compare the before and after values for the same column.
                            opponentBonusBeforeMove = Pair(event.col, engine.getOpponentBonusScore(state, event.col))
                            // The effect keyed on this value reruns only when the Triple differs
                            // from the previous one. It reads the state as it is when the effect
                            // runs, after the move below is applied.
                            lastOpponentMove = Triple(event.row, event.col, event.cellIndex)
                            state = engine.applyOpponentMove(state, event.row, event.col, event.cellIndex)
                            if (event.gameOver) {
                                submitScoreId = event.gameId
                            }
                        }
                        is net.syveria.chris.zenvinex.network.models.ServerOpponentRoll -> {
                            if (isDebugBuild()) println("$logTag Opponent roll: rollCount=${event.rollCount}, dice=${event.dice}, keptDice=${event.keptDice}")
                            // The kept dice are read before onOpponentRoll replaces the state, so
                            // the turn log records the roll against the dice kept before it.
                            val prevKept = engine.extractCommonData(state).opponentKeptDice
                            state = engine.onOpponentRoll(state, event.dice, event.keptDice, event.rollCount)
                            turnLogRecorder.onRoll(event.dice, prevKept)
                        }
                        is net.syveria.chris.zenvinex.network.models.ServerOnlineGameOver -> {
                            if (isDebugBuild()) println("$logTag Game over: reason=${event.reason}, winner=${event.winnerId}, result=${event.result}")
                            // The end-of-game notification uses this value, which is still null if
                            // this event has not arrived when the game ends.
                            serverGameResult = event.result
                        }
                        is net.syveria.chris.zenvinex.network.models.ServerPauseRequested -> {
                            if (isDebugBuild()) println("$logTag 🔵 Game paused: pausedBy=${event.pausedBy}")
                            showGamePausedDialog = true
                        }
                        is net.syveria.chris.zenvinex.network.models.ServerResumeRequested -> {
                            if (isDebugBuild()) println("$logTag 🔵 Resume requested by: ${event.requestedBy}")
                            showResumeRequestDialog = true
                        }
                        is net.syveria.chris.zenvinex.network.models.ServerPauseApproved -> {
                            if (isDebugBuild()) println("$logTag 🔵 Pause approved")
                        }
                        is net.syveria.chris.zenvinex.network.models.ServerResumed -> {
                            if (isDebugBuild()) println("$logTag 🔵 Game resumed")
                            showGamePausedDialog = false
                            showResumeRequestDialog = false
                        }
                        is net.syveria.chris.zenvinex.network.models.ServerDisconnectionDetected -> {
                            if (isDebugBuild()) println("$logTag 🔴 Opponent disconnected, recovery time: ${event.recoveryTimeSeconds}s")
                            showOpponentDisconnectedDialog = true
                            opponentRecoveryTimeRemaining = event.recoveryTimeSeconds
                        }
                        is net.syveria.chris.zenvinex.network.models.ServerOpponentReconnected -> {
                            if (isDebugBuild()) println("$logTag 🟢 Opponent reconnected")
                            showOpponentDisconnectedDialog = false
                            opponentRecoveryTimeRemaining = 0
                        }
                        is net.syveria.chris.zenvinex.network.models.ServerTimeoutDetected -> {
                            if (isDebugBuild()) println("$logTag 🔴 Opponent timed out: ${event.playerId}")
                            showOpponentDisconnectedDialog = false
                        }
                        is net.syveria.chris.zenvinex.network.models.ServerTimeoutWarning -> {
                            if (isDebugBuild()) println("$logTag 🟡 Timeout warning: ${event.playerId} - ${event.timeRemainingSeconds}s")
                            // A warning overwrites the remaining time. That changes a key of the
                            // countdown effect, which restarts it from the new value.
                            opponentRecoveryTimeRemaining = event.timeRemainingSeconds
                        }
                        is net.syveria.chris.zenvinex.network.models.ServerError -> {
                            if (isDebugBuild()) println("$logTag ❌ Server error: ${event.code} - ${event.message}")
                            snackbarMessage = event.message
                        }
                        else -> {
                            if (isDebugBuild()) println("$logTag Received event: $event")
                        }
                    }
                }
            }
            gameSyncClient.connect()
        }
    }

    // Guards against a second forfeit when onLeave has already sent one
    var forfeitInFlight by remember { mutableStateOf(false) }

    // Disconnect WebSocket when leaving. The forfeit is skipped when onLeave
    // already sent it (forfeitInFlight = true).
    DisposableEffect(gameSyncClient) {
        onDispose {
            // Every disposal of an online game sends a forfeit, unless onLeave already sent one.
            // This includes leaving through onBackWithSave. Disconnect is issued last, after the
            // state update and the forfeit.
            gameSyncClient?.updateGameplayState(net.syveria.chris.zenvinex.network.models.GameplayState.OFFLINE)
            if (gameSyncClient != null && !forfeitInFlight) {
                gameSyncClient.forfeit()
            }
            gameSyncClient?.disconnect()
        }
    }

    // Create bot wrapper for single-player games
    val botWrapper = remember(isOnlineGame) {
        if (!isOnlineGame) {
            val bot = engine.createBotWrapper(
                botLevel,
                { diceValues, keptDice, rollNum ->
                    state = engine.onBotRoll(state, diceValues, keptDice, rollNum)
                },
                { row, col, score, _ ->
                    opponentBonusBeforeMove = Pair(col, engine.getOpponentBonusScore(state, col))
                    lastBotMove = Triple(row, col, score)
                    state = engine.applyBotMove(state, row, col, score)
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

    // Auto-roll on turn change
    LaunchedEffect(turnKey, isTurnSyncedFromServer) {
        // This snapshot keeps the kept dice from before the automatic roll, for the turn log.
        val currentState = state
        val data = engine.extractCommonData(currentState)

        // Don't send any events if game is over
        if (data.isGameOver) {
            return@LaunchedEffect
        }

        if (data.isPlayerTurn) {
            if (isOnlineGame && gameSyncClient != null) {
                // For online games, wait for WebSocket connection AND server sync
                if (isWebSocketConnected && isTurnSyncedFromServer) {
                    if (isDebugBuild()) println("$logTag Updating gameplay state to IN_TURN")
                    gameSyncClient.updateGameplayState(net.syveria.chris.zenvinex.network.models.GameplayState.IN_TURN)
                    state = engine.onPlayerRoll(state)
                    turnLogRecorder.onRoll(
                        engine.extractCommonData(state).playerDice,
                        engine.extractCommonData(currentState).playerKeptDice
                    )
                    triggerRollAll()
                } else {
                    // Wait for connection and server sync, then retry
                    if (isDebugBuild()) println("$logTag Waiting for server sync before rolling: isWebSocketConnected=$isWebSocketConnected, isTurnSyncedFromServer=$isTurnSyncedFromServer")
                    delay(500)
                    if (isWebSocketConnected && isTurnSyncedFromServer) {
                        if (isDebugBuild()) println("$logTag Updating gameplay state to IN_TURN (after retry)")
                        gameSyncClient.updateGameplayState(net.syveria.chris.zenvinex.network.models.GameplayState.IN_TURN)
                        state = engine.onPlayerRoll(state)
                        turnLogRecorder.onRoll(
                            engine.extractCommonData(state).playerDice,
                            engine.extractCommonData(currentState).playerKeptDice
                        )
                        triggerRollAll()
                    } else {
                        if (isDebugBuild()) println("$logTag Connection/sync failed, staying in SPECTATING: connected=$isWebSocketConnected, synced=$isTurnSyncedFromServer")
                    }
                }
            } else {
                // Local game or no WebSocket: just roll
                state = engine.onPlayerRoll(state)
                turnLogRecorder.onRoll(
                    engine.extractCommonData(state).playerDice,
                    engine.extractCommonData(currentState).playerKeptDice
                )
                triggerRollAll()
                saveCurrentState(engine, sessionId, playerId, backendCacheGameId, scope, state, deps, logTag)
            }
        } else if (!data.isSpectating) {
            if (isDebugBuild()) println("$logTag Turn changed to opponent, triggering animation! isPlayerTurn=${data.isPlayerTurn}")
            triggerRollAll()
            if (isOnlineGame && gameSyncClient != null) {
                if (isDebugBuild()) println("$logTag Updating gameplay state to SPECTATING")
                gameSyncClient.updateGameplayState(net.syveria.chris.zenvinex.network.models.GameplayState.SPECTATING)
                // The move count is sent as a Long, and the second argument is always 0 here.
                gameSyncClient.updateTurnInfo(data.moveCount.toLong(), 0)
            }
        }
    }

    // Bot turn effect
    LaunchedEffect(turnKey) {
        val currentState = state
        val data = engine.extractCommonData(currentState)
        // The bot is handed copies of the opponent dice and kept flags as lists.
        if (!data.isPlayerTurn && !data.isGameOver && botWrapper != null) {
            botWrapper.playTurn(
                rolledDice = data.opponentDice.toList(),
                keptDice = data.opponentKeptDice.toList()
            )
        }
    }

    // Detect bot move celebrations
    LaunchedEffect(lastBotMove) {
        val move = lastBotMove ?: return@LaunchedEffect
        val (row, col, score) = move
        val currentState = state

        // Bot and online celebrations share opponentBonusBeforeMove. A bonus is only checked when
        // the stored column matches the moved column.
        val (opponentCol, bonusBefore) = opponentBonusBeforeMove ?: return@LaunchedEffect
        if (opponentCol == col) {
            val bonusAfter = engine.getOpponentBonusScore(currentState, col)
            // A bonus counts as just earned only on a change from zero. Before 0 and after 5
            // celebrates; before 5 and after 5 falls through to the remarkable score check.
            val bonusJustEarned = bonusBefore == 0 && bonusAfter > 0

            if (bonusJustEarned) {
                celebrationState = CelebrationState(
                    show = true,
                    type = RemarkableScoreType.BONUS,
                    score = bonusAfter,
                    columnName = engine.getColumnName(col),
                    playerName = engine.extractCommonData(currentState).opponentName
                )
            } else {
                val remarkableScore = engine.detectRemarkableScore(row, col, score)
                if (remarkableScore != null) {
                    celebrationState = CelebrationState(
                        show = true,
                        type = RemarkableScoreType.valueOf(remarkableScore),
                        score = score,
                        columnName = engine.getColumnName(col),
                        playerName = engine.extractCommonData(currentState).opponentName
                    )
                }
            }
        }
    }

    // Detect opponent (online player) move celebrations
    LaunchedEffect(lastOpponentMove) {
        val move = lastOpponentMove ?: return@LaunchedEffect
        // For online moves the third element is event.cellIndex. It is passed on as the score
        // below.
        val (row, col, score) = move
        val currentState = state

        val (opponentCol, bonusBefore) = opponentBonusBeforeMove ?: return@LaunchedEffect
        if (opponentCol == col) {
            val bonusAfter = engine.getOpponentBonusScore(currentState, col)
            val bonusJustEarned = bonusBefore == 0 && bonusAfter > 0

            if (bonusJustEarned) {
                celebrationState = CelebrationState(
                    show = true,
                    type = RemarkableScoreType.BONUS,
                    score = bonusAfter,
                    columnName = engine.getColumnName(col),
                    playerName = engine.extractCommonData(currentState).opponentName
                )
            } else {
                val remarkableScore = engine.detectRemarkableScore(row, col, score)
                if (remarkableScore != null) {
                    celebrationState = CelebrationState(
                        show = true,
                        type = RemarkableScoreType.valueOf(remarkableScore),
                        score = score,
                        columnName = engine.getColumnName(col),
                        playerName = engine.extractCommonData(currentState).opponentName
                    )
                }
            }
        }
    }

    // Track when player is losing during the game
    val currentMoveCount = commonData.moveCount
    LaunchedEffect(currentMoveCount) {
        val currentState = state
        val data = engine.extractCommonData(currentState)
        // Only checked when the move count changes. Equal totals do not count as losing.
        if (data.playerTotal < data.opponentTotal) {
            wasLosingDuringGame = true
        }
    }

    // Game end notification and cache clearance
    val gameIsOver = commonData.isGameOver
    // This runs once when the game turns over. It also runs on first composition if the restored
    // state is already over.
    LaunchedEffect(gameIsOver) {
        if (gameIsOver) {
            deps?.gameCacheManager?.deleteGame(sessionId)
            // The backend entry is marked completed and cleared so a finished game is not offered
            // for resumption.
            if (backendCacheGameId.isNotEmpty()) {
                deps?.gameCacheManager?.markBackendGameCompleted(backendCacheGameId)
                deps?.apiClient?.clearGameCache(backendCacheGameId)
            }

            val finalState = state
            val data = engine.extractCommonData(finalState)

            val finalScoreDetail = engine.getFinalScoreDetail(
                data.playerTotal,
                data.opponentTotal,
                data.playerUpperBonus,
                data.opponentUpperBonus
            )
            // The result is null for bot games, or when the server's game-over event has not
            // arrived yet.
            deps?.notificationScheduler?.showGameEndNotification(
                gameType = gameMode.id,
                result = serverGameResult,
                scoreFor = data.playerTotal,
                scoreAgainst = data.opponentTotal,
                finalScoreDetail = finalScoreDetail
            )
        }
    }

    // Count down the turn timer
    val currentTurnTimeRemaining = commonData.turnTimeRemaining
    val currentTurnTimeTotal = commonData.turnTimeTotal
    // Each tick writes a new remaining time, which changes this key and relaunches the effect.
    // That gives one decrement per second until 0. Example: 30 becomes 29 after one second. Null
    // values or 0 stop it.
    LaunchedEffect(currentTurnTimeRemaining) {
        if (currentTurnTimeRemaining != null && currentTurnTimeTotal != null && currentTurnTimeRemaining > 0) {
            delay(1000)
            state = engine.updateTurnTimer(state, currentTurnTimeRemaining - 1, currentTurnTimeTotal)
        }
    }

    // Auto-dismiss opponent disconnected dialog
    LaunchedEffect(opponentRecoveryTimeRemaining, showOpponentDisconnectedDialog) {
        if (showOpponentDisconnectedDialog && opponentRecoveryTimeRemaining > 0) {
            // The decrement changes a key of this effect, so the running loop is cancelled and
            // relaunched with the new value. The net effect is one tick per second, and the dialog
            // hides at 0. Example: 30 seconds hides it after about 30 seconds.
            repeat(opponentRecoveryTimeRemaining) {
                delay(1000)
                opponentRecoveryTimeRemaining--
                if (opponentRecoveryTimeRemaining <= 0) {
                    showOpponentDisconnectedDialog = false
                    return@LaunchedEffect
                }
            }
        }
    }

    // Callbacks

    val onStateChanged: (S) -> Unit = { newState ->
        val data = engine.extractCommonData(state)
        if (data.isPlayerTurn) {
            // Only on the player's turn, per-column bonuses are snapshotted from the state being
            // replaced. onMove compares against this snapshot.
            val bonusMap = mutableMapOf<Int, Int>()
            for (col in 0 until engine.getColumnCount()) {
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
                if (isOnlineGame && gameSyncClient != null && isWebSocketConnected) {
                    scope.launch {
                        val toReroll = BooleanArray(5) { !data.playerKeptDice[it] }
                        gameSyncClient.playerRoll(toReroll)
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
                show = true,
                type = RemarkableScoreType.BONUS,
                score = bonusAfter,
                columnName = engine.getColumnName(columnIndex),
                playerName = playerName
            )
        } else {
            val remarkableScore = engine.detectRemarkableScore(row, columnIndex, score)
            if (remarkableScore != null) {
                celebrationState = CelebrationState(
                    show = true,
                    type = RemarkableScoreType.valueOf(remarkableScore),
                    score = score,
                    columnName = engine.getColumnName(columnIndex),
                    playerName = playerName
                )
            }
        }

        if (isOnlineGame && gameSyncClient != null && isWebSocketConnected) {
            scope.launch {
                // The move count is read inside the coroutine, from the state at the time it runs.
                gameSyncClient.playerMove(row, columnIndex, score, engine.extractCommonData(state).moveCount)
            }
        }

        // Save after player move
        saveCurrentState(engine, sessionId, playerId, backendCacheGameId, scope, state, deps, logTag)
    }

    // The local cache entry is deleted before leaving. If no forfeit is sent here (offline socket
    // or no application scope), the onDispose handler sends it instead.
    val onLeave: () -> Unit = {
        engine.deleteFromCache(sessionId)
        // Forfeit server-side on the application scope so the message survives the
        // navigation triggered by onBack(). forfeitInFlight keeps onDispose from
        // sending the forfeit again.
        val appScope = deps?.applicationScope
        if (isOnlineGame && gameSyncClient != null && isWebSocketConnected && appScope != null) {
            // This is set before launching, so the disposal triggered by onBack() sees it and
            // skips its own forfeit.
            forfeitInFlight = true
            appScope.launch {
                try {
                    gameSyncClient.forfeit()
                } catch (e: Exception) {
                    if (isDebugBuild()) println("$logTag Forfeit error: ${e.message}")
                }
            }
        }
        onBack()
    }

    // Saves before navigating away. For online games the disposal that follows still forfeits.
    val onBackWithSave: () -> Unit = {
        saveCurrentState(engine, sessionId, playerId, backendCacheGameId, scope, state, deps, logTag)
        onBack()
    }

    val onPauseRequest: () -> Unit = {
        showPauseRequestDialog = true
    }

    val onRequestResume: () -> Unit = {
        if (isOnlineGame && gameSyncClient != null && isWebSocketConnected) {
            scope.launch {
                gameSyncClient.sendResumeRequest()
            }
        }
    }

    val onResumeConfirm: () -> Unit = {
        if (isOnlineGame && gameSyncClient != null && isWebSocketConnected) {
            scope.launch {
                gameSyncClient.sendResumeRequest()
            }
        }
        showResumeRequestDialog = false
    }

    val onResumeDismiss: () -> Unit = {
        if (isOnlineGame && gameSyncClient != null && isWebSocketConnected) {
            scope.launch {
                gameSyncClient.sendResumeRequest()
            }
        }
        showResumeRequestDialog = false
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
        showGamePausedDialog,
        { showGamePausedDialog = it },
        showResumeRequestDialog,
        showOpponentDisconnectedDialog,
        { showOpponentDisconnectedDialog = it },
        opponentRecoveryTimeRemaining,
        moveConfirmationEnabled,
        submitScoreId,
        deps?.apiClient,
        showAnalysis
    )

    // Dialogs
    if (showPauseRequestDialog) {
        val data = engine.extractCommonData(state)
        PauseRequestDialog(
            pausesRemaining = data.playerPausesRemaining,
            onConfirm = {
                if (isOnlineGame && gameSyncClient != null && isWebSocketConnected) {
                    scope.launch {
                        gameSyncClient.sendPauseRequest()
                    }
                }
                showPauseRequestDialog = false
            },
            onDismiss = { showPauseRequestDialog = false }
        )
    }

    if (showGamePausedDialog) {
        val data = engine.extractCommonData(state)
        // The dialog treats the pause as the player's own only when the state's pausedBy matches
        // the current player id.
        val isPlayerPaused = data.pausedBy == playerId
        GamePausedDialog(
            isPlayerPaused = isPlayerPaused,
            opponentName = data.opponentName,
            onResume = onRequestResume,
            onDismiss = { showGamePausedDialog = false }
        )
    }

    if (showResumeRequestDialog) {
        val data = engine.extractCommonData(state)
        ResumeRequestDialog(
            opponentName = data.opponentName,
            onConfirm = onResumeConfirm,
            onDismiss = onResumeDismiss
        )
    }

    if (showOpponentDisconnectedDialog) {
        val data = engine.extractCommonData(state)
        OpponentDisconnectedDialog(
            opponentName = data.opponentName,
            recoveryTimeSeconds = opponentRecoveryTimeRemaining,
            onDismiss = { showOpponentDisconnectedDialog = false }
        )
    }

    // Render content composable
    content(callbacks)
}

/**
 * Saves the current state to cache (local + shared backend if in-progress).
 */
private fun <S> saveCurrentState(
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
                if (isDebugBuild()) println("$logTag Error saving cache to backend: ${e.message}")
            }
        }
    }
}
