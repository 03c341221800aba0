/*
 * Draws an Aller-Retour dice duel between the local player and a bot or remote opponent, and
 * connects it to a shared duel container. AllerRetourDuelScreenEntry keeps one
 * AllerRetourDuelEngine, gives it the localized column names, and lets GenericDuelContainer supply
 * the state and callbacks. Its content lambda renders AllerRetourDuelScreen and handles the
 * player's cell click itself: it scores the cell, builds the next state, pushes it with
 * updateState and then reports the move with onPlayerMove. The screen keeps only dialog flags and
 * a snackbar host. It works out player types, the dice sum, the timer bar, the potential-score
 * grids and the end-of-game duel points from the state it is given.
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
import net.syveria.chris.zenvinex.database.models.GameMode
import net.syveria.chris.zenvinex.network.ApiClient
import net.syveria.chris.zenvinex.ui.components.AllerRetourScoreGrid
import net.syveria.chris.zenvinex.ui.components.CelebrationOverlay
import net.syveria.chris.zenvinex.ui.components.DiceRollAnimationState
import net.syveria.chris.zenvinex.ui.components.DiceZone
import net.syveria.chris.zenvinex.ui.components.DuelGridsContainer
import net.syveria.chris.zenvinex.ui.components.GameResult
import net.syveria.chris.zenvinex.ui.components.MultiGameOverDialog
import net.syveria.chris.zenvinex.ui.components.PlayerType
import net.syveria.chris.zenvinex.ui.components.RemarkableScoreToast
import net.syveria.chris.zenvinex.ui.components.RemarkableScoreType
import net.syveria.chris.zenvinex.ui.components.SimpleDuelScoreZone
import net.syveria.chris.zenvinex.ui.game.AllerRetourGameEngine
import net.syveria.chris.zenvinex.ui.screens.duel.AllerRetourDuelEngine
import net.syveria.chris.zenvinex.ui.screens.duel.GenericDuelContainer
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.abandon
import zenvinex.composeapp.generated.resources.abandon_game
import zenvinex.composeapp.generated.resources.col_descendant
import zenvinex.composeapp.generated.resources.col_libre
import zenvinex.composeapp.generated.resources.col_montant
import zenvinex.composeapp.generated.resources.forfeit_game_confirmation
import zenvinex.composeapp.generated.resources.resume

/**
 * Associe une ligne de la grille Aller-Retour à un type de score remarquable
 */
private fun detectRemarkableScoreAllerRetour(row: Int, score: Int): RemarkableScoreType? {
    if (score <= 0) return null
    return when (row) {
        8 -> RemarkableScoreType.BRELAN
        9 -> RemarkableScoreType.FULL
        10 -> RemarkableScoreType.SUITE
        11 -> RemarkableScoreType.CARRE
        14 -> RemarkableScoreType.MOINS_8
        15 -> RemarkableScoreType.YAMS
        else -> null
    }
}

/**
 * Stateless view of one duel frame. Every game value comes from state, and every action goes back
 * out through the callbacks. Only the forfeit and game-over dialog flags and the snackbar host
 * live here, so a new state instance redraws everything else.
 */
@Composable
fun AllerRetourDuelScreen(
    state: AllerRetourDuelState,
    onRoll: () -> Unit,
    onToggleDie: (Int) -> Unit,
    onCellClick: (Int, Int) -> Unit,
    onBack: () -> Unit,
    onPause: () -> Unit = {},
    onForfeit: () -> Unit = {},
    rollAnimationState: DiceRollAnimationState = DiceRollAnimationState(),
    diceColor: String? = null, // Couleur des dés
    snackbarMessage: String? = null, // Message à afficher dans un Snackbar Material
    onSnackbarDismiss: () -> Unit = {}, // Callback quand le Snackbar est fermé
    celebrationState: CelebrationState? = null,
    onCelebrationDismiss: () -> Unit = {},
    scoreId: String? = null, // ID du score
    apiClient: ApiClient? = null, // Client API
    showAnalysis: Boolean = true, // Afficher le bouton d'analyse
    modifier: Modifier = Modifier
) {
    val snackbarHostState = remember { SnackbarHostState() }
    var showForfeitDialog by remember { mutableStateOf(false) }
    // Starts true so the game-over dialog appears as soon as state.isGameOver turns true.
    // Dismissing it sets the flag to false, and because remember has no key, the dialog stays
    // hidden while this composable stays in the composition.
    var showGameOverDialog by remember { mutableStateOf(true) } // Afficher automatiquement

    // Afficher le Snackbar quand un message est fourni
    LaunchedEffect(snackbarMessage) {
        // The effect is keyed on the message, so a new message cancels the previous run.
        // showSnackbar suspends until the snackbar is dismissed, so it runs in a child coroutine
        // while this coroutine waits in parallel. If the message changes within that second, the
        // old run is cancelled during delay and its onSnackbarDismiss is never called.
        if (snackbarMessage != null) {
            launch {
                snackbarHostState.showSnackbar(snackbarMessage)
            }
            // Attendre 1 seconde puis fermer le Snackbar
            delay(1000)
            snackbarHostState.currentSnackbarData?.dismiss()
            // Runs after the forced dismissal, so the caller can clear snackbarMessage. If the
            // same non-null text stayed in place, the key would not change and the effect would
            // not run again.
            onSnackbarDismiss()
        }
    }

    // Dialogue de confirmation d'abandon
    if (showForfeitDialog) {
        // Opened by the grid container's forfeit action instead of forfeiting directly. Confirming
        // hides the dialog and then calls onForfeit. Tapping outside the dialog or pressing resume
        // only hides it, and the game continues.
        AlertDialog(
            onDismissRequest = { showForfeitDialog = false },
            title = { Text(stringResource(Res.string.abandon_game)) },
            text = { Text(stringResource(Res.string.forfeit_game_confirmation)) },
            confirmButton = {
                TextButton(
                    onClick = {
                        showForfeitDialog = false
                        onForfeit()
                    }
                ) {
                    // The destructive action is drawn in red to set it apart from the resume
                    // button.
                    Text(stringResource(Res.string.abandon), color = Color(0xFFEF4444))
                }
            },
            dismissButton = {
                TextButton(onClick = { showForfeitDialog = false }) {
                    Text(stringResource(Res.string.resume))
                }
            }
        )
    }

    // Déterminer les types de joueurs
    val playerType: PlayerType = if (state.playerPhotoUrl != null) {
        // A photo URL marks the local player as online; without one, the player is shown as local.
        PlayerType.Online(state.playerPhotoUrl)
    } else {
        PlayerType.Local
    }
    // The bot check comes first, so a bot opponent shows as Bot at state.botLevel even if
    // opponentPhotoUrl is set. Otherwise, a photo URL means an online opponent and no URL means
    // local.
    val opponentType: PlayerType = if (state.isVsBot) {
        PlayerType.Bot(state.botLevel)
    } else if (state.opponentPhotoUrl != null) {
        PlayerType.Online(state.opponentPhotoUrl)
    } else {
        PlayerType.Local
    }

    // The Scaffold hosts the snackbar. Its padding is applied to the Column so content does not
    // sit under the snackbar area, and navigationBarsPadding keeps it above the system bar.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .background(Color(0xFFF5F5F5))
                .navigationBarsPadding()
        ) {
            // =====================================================================
            // ZONE 1: CARTES DE SCORE CÔTE À CÔTE
            // =====================================================================
            val diceSum = if (state.isPlayerTurn) state.playerDice.filter { it > 0 }.sum()
                         else state.opponentDice.filter { it > 0 }.sum()

            // diceSum and rollCount both come from the side whose turn it is. Only dice above zero
            // are added, because dice are reset to zero between turns. For example, [3,0,5,0,6]
            // gives 14. botLevel is passed only when the opponent is a bot.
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
                gameMode = GameMode.ALLER_RETOUR,
                botLevel = if (state.isVsBot) state.botLevel else null
            )

            // Barre de timer si timer actif
            if (state.turnTimeRemaining != null && state.turnTimeTotal != null) {
                // The ratio of remaining to total time fills the bar. For example, 20 of 60 gives
                // about 0.33.
                val timerProgress = state.turnTimeRemaining.toFloat() / state.turnTimeTotal
                val timerColor = when {
                    // Colors follow turnTimeRemaining itself, not the ratio: above 30 is green, 16
                    // to 30 is orange, and 15 or less is red. So 20 remaining shows orange
                    // whatever the total is.
                    state.turnTimeRemaining > 30 -> Color(0xFF4CAF50)
                    state.turnTimeRemaining > 15 -> Color(0xFFFF9800)
                    else -> Color(0xFFF44336)
                }
                // The bar is drawn only when both timer values are non-null. A game with no turn
                // timer shows no bar.
                LinearProgressIndicator(
                    progress = { timerProgress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(4.dp),
                    color = timerColor,
                    trackColor = Color(0xFFE0E0E0)
                )
            }

            // =====================================================================
            // ZONE 2: GRILLES DE JEU (partagé)
            // =====================================================================
            DuelGridsContainer(
                playerName = state.playerName,
                opponentName = state.opponentName,
                turnTimeRemaining = state.turnTimeRemaining,
                onPause = onPause,
                onForfeit = { showForfeitDialog = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                maxGridHeight = 550.dp,
                playerGrid = {
                    // Grille du joueur local avec scores potentiels
                    val playerGridWithPotentials = AllerRetourGameEngine.calculatePotentialScores(
                        diceValues = state.playerDice,
                        currentGrid = state.playerGrid,
                        playedCells = state.playerPlayedCells,
                        rollCount = state.playerRollCount
                    )
                    AllerRetourScoreGrid(
                        state = playerGridWithPotentials,
                        rollCount = state.playerRollCount,
                        onCellClick = { row, col ->
                            if (state.isPlayerTurn && state.playerRollCount > 0) {
                                // Clicks are forwarded only on the player's turn and after at
                                // least one roll. Playability is checked again by the handler in
                                // AllerRetourDuelScreenEntry. The opponent grid below gets
                                // rollCount 0 and an empty click handler, so it only displays.
                                onCellClick(row, col)
                            }
                        }
                    )
                },
                opponentGrid = {
                    // Grille de l'adversaire (lecture seule)
                    val opponentGridWithPotentials = AllerRetourGameEngine.calculatePotentialScores(
                        diceValues = state.opponentDice,
                        currentGrid = state.opponentGrid,
                        playedCells = state.opponentPlayedCells,
                        rollCount = 0
                    )
                    AllerRetourScoreGrid(
                        state = opponentGridWithPotentials,
                        rollCount = 0,
                        onCellClick = { _, _ -> }
                    )
                },
                centerContent = {
                    // Zone de lancer de dés
                    if (state.isPlayerTurn) {
                        // Tour du joueur : afficher la zone de dés interactive
                        val diceStates = (0 until 5).map { index ->
                            net.syveria.chris.zenvinex.ui.components.DiceState(
                                value = state.playerDice.getOrElse(index) { 0 },
                                toReroll = !state.playerKeptDice.getOrElse(index) { false }
                            )
                        }
                        // The five DiceState entries above are always built from indices 0 to 4. A
                        // missing die defaults to value 0 and to not kept, and a not-kept die is
                        // marked toReroll. The zone is limited to 3 rolls and stops responding
                        // once the game is over.
                        DiceZone(
                            state = net.syveria.chris.zenvinex.ui.components.DiceZoneState(
                                dice = diceStates,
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
                        // Tour de l'adversaire : afficher indicateur d'attente
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 24.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // Shown instead of the dice while the opponent plays. The player gets
                            // no dice controls until isPlayerTurn returns.
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // The same orange as the mid-range timer, to show activity.
                                CircularProgressIndicator(
                                    modifier = Modifier.size(32.dp),
                                    color = Color(0xFFFF9800),
                                    strokeWidth = 3.dp
                                )
                                // Against a bot, the message says the opponent is playing, in
                                // orange. Against a remote opponent, it says the game is waiting
                                // for them, in grey.
                                Text(
                                    text = if (state.isVsBot) "${state.opponentName} joue..." else "En attente de ${state.opponentName}...",
                                    color = if (state.isVsBot) Color(0xFFFF9800) else Color(0xFF757575),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                        }
                    }
                }
            )

            // GameOverDialog - utilise le dialogue multi-parties pour les duels
            // Afficher uniquement si le jeu est terminé et que le dialogue n'a pas été fermé
            if (state.isGameOver && showGameOverDialog) {
                // Calculer les scores par colonne
                val columnScores = (1..3).map { col ->
                    net.syveria.chris.zenvinex.ui.components.ColumnScore(
                        playerScore = state.playerGrid.cells[18][col].score ?: 0,
                        opponentScore = state.opponentGrid.cells[18][col].score ?: 0
                    )
                }
                // The columnScores above read row 18 of columns 1 to 3 in each grid, counting a
                // null score as 0. Those columns are worth 2, 3 and 4 duel points, 9 in all.
                val colPoints = listOf(2f, 3f, 4f)
                var playerDuelPts = 0f
                var opponentDuelPts = 0f
                // The higher column score takes the whole weight, and a tie splits it evenly. For
                // example, if the player wins column 1 (2), ties column 2 (1.5 each) and loses
                // column 3 (4), the result is 3.5 to 5.5.
                columnScores.forEachIndexed { index, cs ->
                    if (cs.playerScore > cs.opponentScore) playerDuelPts += colPoints[index]
                    else if (cs.opponentScore > cs.playerScore) opponentDuelPts += colPoints[index]
                    else {
                        playerDuelPts += colPoints[index] / 2f
                        opponentDuelPts += colPoints[index] / 2f
                    }
                }
                // The result is decided by duel points, not by total score. In the example above
                // it is DEFEAT, even if the player's total score is higher. Equal points, such as
                // 4.5 each, give DRAW.
                val result = when {
                    playerDuelPts > opponentDuelPts -> GameResult.VICTORY
                    opponentDuelPts > playerDuelPts -> GameResult.DEFEAT
                    else -> GameResult.DRAW
                }

                // The dialog receives both the duel points and the raw total scores. botLevel is
                // -1 when the opponent is not a bot. Its onDismiss clears showGameOverDialog, so
                // the dialog stays closed even though isGameOver remains true.
                MultiGameOverDialog(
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
                    columnScores = columnScores,
                    gameType = "ALLERRETOUR",
                    scoreId = scoreId,
                    apiClient = apiClient,
                    showAnalysis = showAnalysis,
                    onDismiss = { showGameOverDialog = false }
                )
            }

            // Overlay de célébration pour scores remarquables
            if (celebrationState != null && !celebrationState.type.isExceptional) {
                // Ordinary remarkable scores get a lighter toast. With a non-null
                // celebrationState, exactly one of this toast or the overlay below is shown,
                // chosen by type.isExceptional.
                RemarkableScoreToast(
                    isVisible = celebrationState.isVisible,
                    celebrationType = celebrationState.type,
                    score = celebrationState.score,
                    columnName = celebrationState.columnName,
                    playerName = celebrationState.playerName,
                    onDismiss = onCelebrationDismiss
                )
            }

            // Overlay pour évènements exceptionnels
            if (celebrationState != null && celebrationState.type.isExceptional) {
                // Exceptional events get the full-screen celebration. It shares its dismiss
                // callback with the toast.
                CelebrationOverlay(
                    isVisible = celebrationState.isVisible,
                    celebrationType = celebrationState.type,
                    score = celebrationState.score,
                    columnName = celebrationState.columnName,
                    playerName = celebrationState.playerName,
                    onDismiss = onCelebrationDismiss
                )
            }
        }
    }
}

/**
 * Version d'entrée pour le mode Aller-Retour
 */
@Composable
fun AllerRetourDuelScreenEntry(
    // Mode de jeu
    gameId: String? = "bot",
    botLevel: Int = 2,
    opponentName: String? = "Bot${botLevel + 1}",
    opponentPhotoUrl: String? = null,
    youStart: Boolean = true,
    resumeSessionId: String? = null,
    backendType: String? = null, // Type de backend
    // Personnalisation des dés
    diceColor: String? = null,
    // Navigation
    onBack: () -> Unit
) {
    // remember keeps one engine across recompositions. The column names are set on every
    // recomposition. Index 0 is left blank so that libre, descendant and montant sit at indices 1
    // to 3, the column indices the end-of-game tally reads.
    val engine = remember { AllerRetourDuelEngine() }
    engine.setLocalizedColumnNames(listOf(
        "",
        stringResource(Res.string.col_libre),
        stringResource(Res.string.col_descendant),
        stringResource(Res.string.col_montant)
    ))

    // The container supplies the state and the callbacks.
    GenericDuelContainer(
        engine = engine,
        gameMode = GameMode.ALLER_RETOUR,
        gameId = gameId,
        botLevel = botLevel,
        opponentName = opponentName,
        opponentPhotoUrl = opponentPhotoUrl,
        youStart = youStart,
        resumeSessionId = resumeSessionId,
        backendType = backendType,
        diceColor = diceColor,
        onBack = onBack
    ) { callbacks ->
        val state = callbacks.state

        // El handler onCellClick del jugador — requiere acceso al state concreto para el engine
        AllerRetourDuelScreen(
            state = state,
            onRoll = callbacks.onRoll,
            onToggleDie = callbacks.onToggleDie,
            onCellClick = { row, col ->
                if (state.isPlayerTurn && state.playerRollCount != 0 &&
                    AllerRetourGameEngine.isCellPlayable(row, col, state.playerGrid, state.playerPlayedCells)) {
                    // The score is computed from the current dice and grid before anything
                    // changes. It is only reached after the turn, roll count and playability
                    // checks have all passed.
                    val score = AllerRetourGameEngine.calculateScoreForCell(state.playerDice, row, col, state.playerGrid)
                    // The clicked cell is added to the played set for the new state. placeScore
                    // receives the set as it was before this move.
                    val newPlayedCells = state.playerPlayedCells + Pair(row, col)
                    val newGrid = AllerRetourGameEngine.placeScore(row, col, score, state.playerGrid, state.playerPlayedCells)
                    // Each placed score advances the shared move counter by one.
                    val newMoveCount = state.moveCount + 1
                    // The game ends once the counter goes past 84. A move from 84 to 85 ends it,
                    // while 83 to 84 does not.
                    val isGameOver = newMoveCount > 84
                    // The copy hands the turn to the opponent. It resets the dice to five zeros,
                    // clears all kept flags and sets the roll count to zero, which also blocks
                    // clicks until the next roll. The total comes from the new grid.
                    val newState = state.copy(
                        playerScore = newGrid.totalScore,
                        isPlayerTurn = false,
                        moveCount = newMoveCount,
                        isGameOver = isGameOver,
                        playerDice = IntArray(5),
                        playerKeptDice = BooleanArray(5),
                        playerRollCount = 0,
                        playerGrid = newGrid,
                        playerPlayedCells = newPlayedCells
                    )
                    // The new grid and turn change are set before the container is told of the
                    // move. onPlayerMove then receives the same row, column and score that were
                    // applied here.
                    callbacks.updateState(newState)
                    callbacks.onPlayerMove(row, col, score)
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
