/*
 * Renders a two-player Classic dice duel and connects it to a duel engine. ClassicDuelScreenEntry
 * creates a ClassicDuelEngine and gives it the localized column names. It runs the engine inside
 * GenericDuelContainer, whose callbacks object supplies the current state and the actions. When
 * the player picks a cell, the entry's handlers score it with ClassicGameEngine, write the next
 * state through callbacks.updateState and then report the move through callbacks.onPlayerMove.
 * ClassicDuelScreen only reads that state: it shows the grids, dice or a waiting indicator, the
 * timer bar, dialogs and celebrations, and keeps its own flags just for the forfeit and game-over
 * dialogs.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.syveria.chris.zenvinex.ui.components.ClassicScoreGrid
import net.syveria.chris.zenvinex.ui.components.DiceRollAnimationState
import net.syveria.chris.zenvinex.ui.components.DiceState
import net.syveria.chris.zenvinex.ui.components.DiceZone
import net.syveria.chris.zenvinex.ui.components.DiceZoneState
import net.syveria.chris.zenvinex.ui.components.DuelGridsContainer
import net.syveria.chris.zenvinex.ui.components.SimpleDuelScoreZone
import net.syveria.chris.zenvinex.ui.game.ClassicGameEngine
import net.syveria.chris.zenvinex.ui.screens.duel.ClassicDuelEngine
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.col_droite
import zenvinex.composeapp.generated.resources.col_gauche

/**
 * Duel mode for Classic Yams variant.
 * Displays the player's and the opponent's score grids with dice rolling.
 *
 * @param state Current duel state with grids and game data
 * @param onRoll Callback to roll dice
 * @param onToggleDie Callback to toggle die keep state
 * @param onLeftCellClick Callback when a left grid cell is clicked
 * @param onRightCellClick Callback when a right grid cell is clicked
 * @param onBack Callback for back navigation
 * @param onPause Callback for pause
 * @param onForfeit Callback for forfeit
 * @param rollAnimationState State for dice roll animation
 * @param modifier Modifier
 */
@Composable
fun ClassicDuelScreen(
    state: ClassicDuelState,
    onRoll: () -> Unit,
    onToggleDie: (Int) -> Unit,
    onLeftCellClick: (Int) -> Unit,
    onRightCellClick: (Int) -> Unit,
    onBack: () -> Unit,
    onPause: () -> Unit = {},
    onForfeit: () -> Unit = {},
    rollAnimationState: DiceRollAnimationState = DiceRollAnimationState(),
    diceColor: String? = null,  // Dice color
    // Snackbar for timer messages
    snackbarMessage: String? = null,
    onSnackbarDismiss: () -> Unit = {},
    // Celebration for remarkable scores
    celebrationState: CelebrationState? = null,
    onCelebrationDismiss: () -> Unit = {},
    // Score ID and API client passed to the game over dialog
    scoreId: String? = null,
    apiClient: net.syveria.chris.zenvinex.network.ApiClient? = null,
    showAnalysis: Boolean = true,
    modifier: Modifier = Modifier
) {
    // Remembered so the same host survives recomposition; the LaunchedEffect below shows and
    // dismisses messages on it, and the Scaffold displays it.
    val snackbarHostState = remember { SnackbarHostState() }
    // Set to true by the grid container's forfeit action, so the caller's onForfeit runs only
    // after the player confirms in the dialog below.
    var showForfeitDialog by remember { mutableStateOf(false) }
    // Starts true so the game-over dialog appears as soon as state.isGameOver turns true; after
    // the player dismisses it, nothing here sets it back, so it stays hidden for the rest of this
    // composition.
    var showGameOverDialog by remember { mutableStateOf(true) }

    // Show snackbar when message changes, then dismiss it after one second
    LaunchedEffect(snackbarMessage) {
        // The effect restarts only when snackbarMessage changes; a new message cancels the
        // previous run, and null shows nothing.
        snackbarMessage?.let { msg ->
            launch {
                // showSnackbar suspends until the snackbar goes away, so it runs in a child
                // coroutine; the one-second timer below can then run alongside it instead of
                // waiting for the snackbar's own timeout.
                snackbarHostState.showSnackbar(
                    message = msg
                )
            }
            // After 1000 ms the visible snackbar is dismissed and the caller is told, so it can
            // clear the message; clearing it also lets the same text trigger this effect again
            // later.
            delay(1000)
            // Safe-call: if the snackbar is already gone there is nothing to dismiss, but
            // onSnackbarDismiss still runs.
            snackbarHostState.currentSnackbarData?.dismiss()
            // Runs inside the let, so it is called only when there was a non-null message to show.
            onSnackbarDismiss()
        }
    }

    // Forfeit confirmation dialog
    if (showForfeitDialog) {
        // Tapping outside and Annuler both just close the dialog; only the confirm button calls
        // onForfeit.
        AlertDialog(
            onDismissRequest = { showForfeitDialog = false },
            title = { Text("Abandonner la partie ?") },
            text = { Text("Voulez-vous vraiment abandonner ?") },
            confirmButton = {
                TextButton(
                    onClick = {
                        showForfeitDialog = false
                        onForfeit()
                    }
                ) { Text("Abandonner") }
            },
            dismissButton = {
                TextButton(
                    onClick = { showForfeitDialog = false }
                ) { Text("Annuler") }
            }
        )
    }

    // Determine player types
    val playerType = when {
        // A player with a photo URL is drawn as an online player; otherwise as a local one.
        state.playerPhotoUrl != null -> net.syveria.chris.zenvinex.ui.components.PlayerType.Online(state.playerPhotoUrl)
        else -> net.syveria.chris.zenvinex.ui.components.PlayerType.Local
    }

    // The bot check comes first, so a bot opponent is shown as Bot with its level even if
    // opponentPhotoUrl is set.
    val opponentType = when {
        state.isVsBot -> net.syveria.chris.zenvinex.ui.components.PlayerType.Bot(state.botLevel)
        state.opponentPhotoUrl != null -> net.syveria.chris.zenvinex.ui.components.PlayerType.Online(state.opponentPhotoUrl)
        else -> net.syveria.chris.zenvinex.ui.components.PlayerType.Local
    }

    // Sum of the current dice values
    val currentDice = if (state.isPlayerTurn) state.playerDice else state.opponentDice
    // Zeros are dropped, which matches the dice built further down, where a missing die gets value
    // 0; for example [3, 0, 5, 0, 6] gives 14.
    val diceSum = currentDice.filter { it > 0 }.sum()

    // The Scaffold hosts the snackbar and supplies paddingValues, which the column applies before
    // the navigation bar inset.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .background(Color(0xFFF5F5F5))
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Classic-specific score header with player info
            SimpleDuelScoreZone(
                playerName = state.playerName,
                playerScore = state.playerScore,
                playerType = playerType,
                opponentName = state.opponentName,
                opponentScore = state.opponentScore,
                opponentType = opponentType,
                isPlayerTurn = state.isPlayerTurn,
                rollCount = if (state.isPlayerTurn) state.playerRollCount else state.opponentRollCount,
                moveCount = state.moveCount,
                totalMoves = state.totalMoves,
                diceSum = diceSum,
                gameMode = net.syveria.chris.zenvinex.database.models.GameMode.CLASSIC,
                botLevel = if (state.isVsBot) state.botLevel else null
            )

            // Turn timer progress bar (if enabled)
            if (state.turnTimeRemaining != null && state.turnTimeTotal != null) {
                // Above 30 shows green, 16 to 30 shows orange, and 15 or less shows red.
                val timerColor = when {
                    state.turnTimeRemaining > 30 -> Color(0xFF4CAF50)  // Green
                    state.turnTimeRemaining > 15 -> Color(0xFFFF9800)  // Orange
                    else -> Color(0xFFF44336)  // Red
                }
                // Keyed on the whole state, so the ratio lambda is rebuilt on every state change;
                // for example 20 remaining out of 60 total gives a progress of about 0.333.
                val progress = remember(state) {
                    { state.turnTimeRemaining.toFloat() / state.turnTimeTotal }
                }
                // Uses the lambda overload of progress, so the bar reads the ratio when it draws.
                LinearProgressIndicator(
                    progress = progress,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(4.dp),
                    color = timerColor,
                    trackColor = Color(0xFFE0E0E0)
                )
            }

            // Player and opponent grids
            DuelGridsContainer(
                playerName = state.playerName,
                opponentName = state.opponentName,
                turnTimeRemaining = state.turnTimeRemaining,
                onPause = onPause,
                onForfeit = { showForfeitDialog = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),  // Take all remaining space
                maxGridHeight = 550.dp,
                playerGrid = {
                    // Show potential scores once the player has rolled, actual scores otherwise
                    val displayGrid = if (state.playerRollCount > 0) {
                        // After at least one roll the grid shows what each open cell would score
                        // with the current dice; before the first roll it shows only the recorded
                        // scores.
                        ClassicGameEngine.calculatePotentialScores(state.playerDice, state.playerGrid)
                    } else {
                        state.playerGrid
                    }
                    ClassicScoreGrid(
                        state = displayGrid,
                        onLeftCellClick = { row ->
                            // Only interactive on player's turn after rolling at least once
                            if (state.isPlayerTurn && state.playerRollCount > 0) {
                                // Clicks are ignored during the opponent's turn or before the
                                // first roll; the entry's handlers check the same conditions
                                // again.
                                onLeftCellClick(row)
                            }
                        },
                        onRightCellClick = { row ->
                            if (state.isPlayerTurn && state.playerRollCount > 0) {
                                // Same guard as the left column, so neither column accepts a
                                // placement without rolled dice.
                                onRightCellClick(row)
                            }
                        }
                    )
                },
                opponentGrid = {
                    ClassicScoreGrid(
                        state = state.opponentGrid,
                        onLeftCellClick = { },  // Read-only
                        onRightCellClick = { }  // Read-only
                    )
                },
                centerContent = {
                    // Dice zone - only shown on player's turn
                    if (state.isPlayerTurn) {
                        // Always builds exactly five dice. An index missing from playerDice gets
                        // value 0, and a missing kept flag counts as to be rerolled; for example,
                        // a three-value dice array gives two trailing dice with value 0 marked for
                        // reroll.
                        val dice = List(5) { index ->
                            DiceState(
                                value = if (index in state.playerDice.indices) state.playerDice[index] else 0,
                                toReroll = !(index in state.playerKeptDice.indices && state.playerKeptDice[index])
                            )
                        }
                        // The roll limit is fixed at 3 here, and the zone stops taking input once
                        // the game is over.
                        DiceZone(
                            state = DiceZoneState(
                                dice = dice,
                                rollCount = state.playerRollCount,
                                maxRolls = 3
                            ),
                            modifier = Modifier.padding(vertical = 4.dp),
                            enabled = !state.isGameOver,
                            rollAnimationState = rollAnimationState,
                            diceColor = diceColor,
                            onRoll = onRoll,
                            onDiceClick = onToggleDie
                        )
                    } else {
                        // Waiting indicator during the opponent's turn
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 24.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // Replaces the dice zone while the opponent plays, so the player
                            // cannot roll or toggle dice out of turn.
                            Column(
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // Spinner in the same orange used for the timer's middle range.
                                CircularProgressIndicator(
                                    modifier = Modifier.size(32.dp),
                                    color = Color(0xFFFF9800),  // Orange
                                    strokeWidth = 3.dp
                                )
                                // A bot opponent is described as playing in orange, while a human
                                // opponent is shown as awaited in grey.
                                Text(
                                    text = if (state.isVsBot) "${state.opponentName} joue..." else "En attente de ${state.opponentName}...",
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Medium,
                                    color = if (state.isVsBot) Color(0xFFFF9800) else Color(0xFF757575)
                                )
                            }
                        }
                    }
                }
            )

            // Game Over Dialog
            if (state.isGameOver && showGameOverDialog) {
                // Calculate duel points: victory=2, draw=1, defeat=0
                val playerDuelPts = when {
                    // A higher total earns 2 duel points, a lower one 0, and equal totals give
                    // both sides 1; for example 250 against 240 gives 2 and 0.
                    state.playerScore > state.opponentScore -> 2f
                    state.opponentScore > state.playerScore -> 0f
                    else -> 1f  // Draw
                }
                // Mirror of the player's points, so the two values always add up to 2.
                val opponentDuelPts = when {
                    state.opponentScore > state.playerScore -> 2f
                    state.playerScore > state.opponentScore -> 0f
                    else -> 1f  // Draw
                }
                
                // Determine result for player
                val result = when {
                    // Both point values come from the same score comparison, so the result is
                    // VICTORY exactly when playerScore is greater than opponentScore, and DRAW
                    // when the totals are equal.
                    playerDuelPts > opponentDuelPts -> net.syveria.chris.zenvinex.ui.components.GameResult.VICTORY
                    opponentDuelPts > playerDuelPts -> net.syveria.chris.zenvinex.ui.components.GameResult.DEFEAT
                    else -> net.syveria.chris.zenvinex.ui.components.GameResult.DRAW
                }
                
                // Dismissing only hides the dialog through the local flag; the state still reports
                // the game as over.
                net.syveria.chris.zenvinex.ui.components.MultiGameOverDialog(
                    result = result,
                    playerPoints = playerDuelPts,
                    opponentPoints = opponentDuelPts,
                    playerName = state.playerName,
                    opponentName = state.opponentName,
                    playerTotalScore = state.playerScore,
                    opponentTotalScore = state.opponentScore,
                    playerPhotoUrl = state.playerPhotoUrl,
                    opponentPhotoUrl = state.opponentPhotoUrl,
                    botLevel = if (state.isVsBot) state.botLevel else -1,
                    gameType = "CLASSIC",
                    scoreId = scoreId,
                    apiClient = apiClient,
                    showAnalysis = showAnalysis,
                    onDismiss = {
                        showGameOverDialog = false
                    }
                )
            }

            // Compact toast for non-exceptional remarkable scores
            celebrationState?.let { celebration ->
                if (!celebration.type.isExceptional) {
                    // Only one of this toast and the overlay below is shown for a given
                    // celebration, chosen by the type's isExceptional flag.
                    net.syveria.chris.zenvinex.ui.components.RemarkableScoreToast(
                        isVisible = celebration.isVisible,
                        celebrationType = celebration.type,
                        score = celebration.score,
                        columnName = celebration.columnName,
                        playerName = celebration.playerName,
                        onDismiss = onCelebrationDismiss
                    )
                }
            }

            // Full celebration overlay for exceptional scores
            celebrationState?.let { celebration ->
                if (celebration.type.isExceptional) {
                    // Exceptional celebration types get the full overlay instead of the compact
                    // toast, with the same fields and the same dismiss callback.
                    net.syveria.chris.zenvinex.ui.components.CelebrationOverlay(
                        isVisible = celebration.isVisible,
                        celebrationType = celebration.type,
                        score = celebration.score,
                        columnName = celebration.columnName,
                        playerName = celebration.playerName,
                        onDismiss = onCelebrationDismiss
                    )
                }
            }
        }
    }
}

/**
 * Detects if a score is remarkable and returns the appropriate celebration type.
 */
private fun detectRemarkableScoreClassic(row: Int, score: Int): net.syveria.chris.zenvinex.ui.components.RemarkableScoreType? {
    // Scores of zero or less never count as remarkable, whatever the row.
    if (score <= 0) return null
    // Maps a row index to a celebration type; rows 4 and 5, and any row not listed, give null. For
    // example, row 7 with score 50 gives YAMS, and row 7 with score 0 gives null.
    return when (row) {
        0 -> net.syveria.chris.zenvinex.ui.components.RemarkableScoreType.BRELAN
        1 -> net.syveria.chris.zenvinex.ui.components.RemarkableScoreType.FULL
        2 -> net.syveria.chris.zenvinex.ui.components.RemarkableScoreType.SUITE
        3 -> net.syveria.chris.zenvinex.ui.components.RemarkableScoreType.CARRE
        6 -> net.syveria.chris.zenvinex.ui.components.RemarkableScoreType.MOINS_8
        7 -> net.syveria.chris.zenvinex.ui.components.RemarkableScoreType.YAMS
        else -> null
    }
}

/**
 * Entry point for the Classic duel screen.
 * Runs a ClassicDuelEngine inside the generic duel container.
 */
@Composable
fun ClassicDuelScreenEntry(
    gameId: String? = "bot",
    botLevel: Int = 2,
    opponentName: String? = "Bot${botLevel + 1}",
    opponentPhotoUrl: String? = null,  // Photo URL for online opponent
    youStart: Boolean = true,
    resumeSessionId: String? = null,  // ID of session to resume
    backendType: String? = null,
    diceColor: String? = null,  // Dice color
    onBack: () -> Unit
) {
    // Remembered so the same engine instance, and whatever it holds, survives recomposition of
    // this entry.
    val engine = remember { ClassicDuelEngine() }
    
    // Get localized column names from resources
    val leftCol = stringResource(Res.string.col_gauche)
    val rightCol = stringResource(Res.string.col_droite)
    // Left name first and right name second; the list is passed to the engine on every
    // recomposition of this entry.
    val columnNames = listOf(leftCol, rightCol)
    
    // Pass localized names to engine
    engine.setLocalizedColumnNames(columnNames)

    // The container gets the engine and the session parameters, and calls the trailing lambda with
    // a callbacks object carrying the current state and the actions.
    net.syveria.chris.zenvinex.ui.screens.duel.GenericDuelContainer(
        engine = engine,
        gameMode = net.syveria.chris.zenvinex.database.models.GameMode.CLASSIC,
        gameId = gameId,
        botLevel = botLevel,
        opponentName = opponentName,
        opponentPhotoUrl = opponentPhotoUrl,
        youStart = youStart,
        resumeSessionId = resumeSessionId,
        backendType = backendType,
        onBack = onBack,
        diceColor = diceColor
    ) { callbacks ->
        val state = callbacks.state
        // The roll, toggle, navigation and celebration callbacks come straight from the container;
        // only the two cell handlers are built here.
        ClassicDuelScreen(
            state = state,
            onRoll = callbacks.onRoll,
            onToggleDie = callbacks.onToggleDie,
            onLeftCellClick = { row ->
                if (state.isPlayerTurn && state.playerRollCount != 0) {
                    // The left column accepts only rows 2 to 7; clicks on rows 0 and 1 do nothing.
                    if (row in 2..7) {
                        val grid = state.playerGrid
                        // A cell already played in the left column is ignored, so the same cell
                        // cannot be scored twice.
                        if (!grid.leftPlayed[row]) {
                            // The left score depends only on the row and the current dice.
                            val score = net.syveria.chris.zenvinex.ui.game.ClassicGameEngine.calculateLeftScore(row, state.playerDice)
                            
                            // placeLeftScore returns the updated grid, and its totalScore becomes
                            // the player's score in the state below.
                            val newGrid = net.syveria.chris.zenvinex.ui.game.ClassicGameEngine.placeLeftScore(row, score, grid)
                            val newMoveCount = state.moveCount + 1
                            // The game ends once the incremented count exceeds 28: a count of 28
                            // becomes 29 and ends it, while 27 becomes 28 and play goes on.
                            val isGameOver = newMoveCount > 28
                            // Passes the turn to the opponent and resets the dice, kept flags and
                            // roll count, so the grid goes back to showing recorded scores and the
                            // sum reads 0 until the next roll.
                            callbacks.updateState(state.copy(
                                playerScore = newGrid.totalScore,
                                isPlayerTurn = false,
                                moveCount = newMoveCount,
                                isGameOver = isGameOver,
                                playerDice = IntArray(5),
                                playerKeptDice = BooleanArray(5),
                                playerRollCount = 0,
                                playerGrid = newGrid
                            ))
                            // Reported after the state update, with column 0 for the left column,
                            // together with the row and the score that was placed.
                            callbacks.onPlayerMove(row, 0, score)
                        }
                    }
                }
            },
            onRightCellClick = { row ->
                if (state.isPlayerTurn && state.playerRollCount != 0) {
                    // The right column accepts every row from 0 to 7, unlike the left one.
                    if (row in 0..7) {
                        val grid = state.playerGrid
                        // A cell already played in the right column is ignored in the same way.
                        if (!grid.rightPlayed[row]) {
                            // Unlike the left column, the right score also receives the current
                            // grid, so it can depend on cells already filled.
                            val score = net.syveria.chris.zenvinex.ui.game.ClassicGameEngine.calculateRightScore(row, state.playerDice, grid)
                            
                            // The total of the returned grid becomes the player's score, as in the
                            // left handler.
                            val newGrid = net.syveria.chris.zenvinex.ui.game.ClassicGameEngine.placeRightScore(row, score, grid)
                            val newMoveCount = state.moveCount + 1
                            // Same end-of-game threshold as the left column: a count above 28.
                            val isGameOver = newMoveCount > 28
                            // Same reset as the left handler: the opponent gets the turn, and the
                            // dice, kept flags and roll count are cleared.
                            callbacks.updateState(state.copy(
                                playerScore = newGrid.totalScore,
                                isPlayerTurn = false,
                                moveCount = newMoveCount,
                                isGameOver = isGameOver,
                                playerDice = IntArray(5),
                                playerKeptDice = BooleanArray(5),
                                playerRollCount = 0,
                                playerGrid = newGrid
                            ))
                            // Reported with column 1 for the right column, otherwise the same as
                            // the left handler.
                            callbacks.onPlayerMove(row, 1, score)
                        }
                    }
                }
            },
            onBack = callbacks.onBack,
            onPause = callbacks.onPause,
            onForfeit = callbacks.onForfeit,
            rollAnimationState = callbacks.rollAnimationState,
            diceColor = diceColor,
            snackbarMessage = callbacks.snackbarMessage,
            onSnackbarDismiss = callbacks.onSnackbarDismiss,
            celebrationState = callbacks.celebrationState,
            onCelebrationDismiss = callbacks.onCelebrationDismiss,
            scoreId = callbacks.scoreId,
            apiClient = callbacks.apiClient,
            showAnalysis = callbacks.showAnalysis
        )
    }
}
