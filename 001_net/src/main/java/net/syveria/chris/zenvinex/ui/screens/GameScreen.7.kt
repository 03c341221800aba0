package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import net.syveria.chris.zenvinex.game.TurnLogRecorder
import net.syveria.chris.zenvinex.network.ApiClient
import net.syveria.chris.zenvinex.network.models.MoveIndexCalculator
import net.syveria.chris.zenvinex.ui.components.DiceRollAnimationState
import net.syveria.chris.zenvinex.ui.components.RemarkableScoreType
import net.syveria.chris.zenvinex.ui.components.resetTurn
import net.syveria.chris.zenvinex.ui.components.roll
import net.syveria.chris.zenvinex.ui.components.toggleDiceToReroll
import net.syveria.chris.zenvinex.ui.game.GameEngine

/**
 * CAPA CONTENIDO: Lógica principal de la pantalla de juego
 */
@Composable
private fun gameScreenContent(
    state: GameScreenState,
    modifier: Modifier,
    showGameOverDialog: Boolean,
    isTrainingMode: Boolean,
    rollAnimationState: DiceRollAnimationState,
    diceColor: String,
    celebrationState: CelebrationState,
    snackbarMessage: String,
    onRoll: () -> Unit,
    onDiceClick: (Int) -> Unit,
    onCellClick: (row: Int, column: Int) -> Unit,
    onCellAnnounce: (row: Int, column: Int) -> Unit,
    onCellDoubleClick: (row: Int, column: Int) -> Unit,
    onForfeit: () -> Unit,
    onBack: () -> Unit,
    onGameOverDismiss: () -> Unit,
    onCelebrationDismiss: () -> Unit,
    onSnackbarDismiss: () -> Unit,
    scoreId: String?,
    apiClient: ApiClient?,
    showAnalysis: Boolean,
) {
    GameScreen(
        state = state,
        modifier = modifier,
        showGameOverDialog = showGameOverDialog,
        isTrainingMode = isTrainingMode,
        rollAnimationState = rollAnimationState,
        diceColor = diceColor,
        celebrationState = celebrationState,
        snackbarMessage = snackbarMessage,
        onRoll = onRoll,
        onDiceClick = onDiceClick,
        onCellClick = onCellClick,
        onCellAnnounce = onCellAnnounce,
        onCellDoubleClick = onCellDoubleClick,
        onForfeit = onForfeit,
        onBack = onBack,
        onGameOverDismiss = onGameOverDismiss,
        onCelebrationDismiss = onCelebrationDismiss,
        onSnackbarDismiss = onSnackbarDismiss,
        scoreId = scoreId,
        apiClient = apiClient,
        showAnalysis = showAnalysis,
    )
}

/**
 * CAPA CONTENIDO: Estadísticas del juego (header)
 */
@Composable
private fun gameStatsBarContent(
    playerName: String,
    playerPhotoUrl: String,
    totalScore: Int,
    currentTurn: Int,
    diceSum: Int?,
    onBack: () -> Unit,
    modifier: Modifier,
) {
    GameStatsBar(
        playerName = playerName,
        playerPhotoUrl = playerPhotoUrl,
        totalScore = totalScore,
        currentTurn = currentTurn,
        diceSum = diceSum,
        onBack = onBack,
        modifier = modifier,
    )
}

/**
 * CAPA CONTENIDO: Lógica para Roll con validación de selección
 */
private fun handleRollClick(
    selectDiceMessage: String,
    triggerRollAll: () -> Unit,
    triggerRollForDice: (List<Int>) -> Unit,
    turnLogRecorder: TurnLogRecorder,
    stateHolder: MutableState<GameScreenState>,
    snackbarMessageHolder: MutableState<String>,
    playedCellsHolder: MutableState<MutableSet<Pair<Int, Int>>>,
    pendingAutoValidationHolder: MutableState<Boolean>,
) {
    val isFirstRoll = stateHolder.value.diceZone.rollCount == 0

    // Verificar que hay dados seleccionados para relanzar (excepto en primera tirada)
    if (!isFirstRoll) {
        // After the first roll, a roll with no die selected shows the message and returns before
        // any animation, roll or log entry.
        val hasSelectedDice = stateHolder.value.diceZone.dice.any { it.toReroll }
        if (!hasSelectedDice) {
            snackbarMessageHolder.value = selectDiceMessage
            return
        }
    }

    // Lanzar animación según tipo de roll (before roll()+turnLog so we can compute kept)
    if (isFirstRoll) {
        triggerRollAll()
    } else {
        // The animation runs before roll() so diceToReroll still holds the player's current
        // selection.
        triggerRollForDice(stateHolder.value.diceZone.diceToReroll)
    }

    // Capture kept dice BEFORE roll().
    // On first roll, no die is kept.
    val keptBefore = stateHolder.value.diceZone.keptDice
    val newDiceZone = roll(stateHolder.value.diceZone)

    // The old zone is still in state here, so its rollCount decides the kept flags: the first roll
    // logs all five dice as not kept.
    turnLogRecorder.onRoll(
        dice = newDiceZone.diceValues,
        kept = if (stateHolder.value.diceZone.rollCount == 0) BooleanArray(5) else keptBefore,
    )

    // The turn log above must run before this write, because afterwards rollCount is no longer the
    // pre-roll value.
    stateHolder.value = stateHolder.value.copy(diceZone = newDiceZone)

    // Calculate potential scores after roll
    val isThirdRollWithAnnouncement = (newDiceZone.rollCount == 3 && stateHolder.value.announcedCell != null)
    val updatedScoreGrid = GameEngine.calculatePotentialScores(
        dice = newDiceZone.diceValues,
        grid = stateHolder.value.scoreGrid,
        playedCells = playedCellsHolder.value,
        rollCount = newDiceZone.rollCount,
        announcedCell = if (isThirdRollWithAnnouncement) null else stateHolder.value.announcedCell,
    )
    stateHolder.value = stateHolder.value.copy(scoreGrid = updatedScoreGrid)

    if (isThirdRollWithAnnouncement) {
        // The flag is only ever set to true here; this function never clears it.
        pendingAutoValidationHolder.value = true
    }
}

/**
 * CAPA CONTENIDO: Lógica para click en dado
 */
private fun toggleDiceReroll(
    stateHolder: MutableState<GameScreenState>,
    index: Int,
) {
    stateHolder.value = stateHolder.value.copy(
        diceZone = toggleDiceToReroll(stateHolder.value.diceZone, index),
    )
}

/**
 * CAPA CONTENIDO: Lógica para right-click en celda (sin acción)
 */
private fun ignoreCellRightClick(
    @Suppress("unused") row: Int,
    @Suppress("unused") column: Int,
) {
    // Sin acción
}

/**
 * CAPA CONTENIDO: Lógica para click en celda (category announcement)
 * Solo una celda puede estar anunciada a la vez, y solo en la columna 5.
 * Un segundo click sobre la celda anunciada retira el anuncio.
 */
private fun handleCellClick(
    stateHolder: MutableState<GameScreenState>,
    playedCellsHolder: MutableState<MutableSet<Pair<Int, Int>>>,
    row: Int,
    column: Int,
) {
    // No action if you haven't rolled yet
    if (!stateHolder.value.diceZone.hasRolled) {
        return
    }

    // Only allow announcing on first roll (rollCount == 1)
    if (stateHolder.value.diceZone.rollCount != 1) {
        return
    }

    // Don't allow announcing played cells
    if (playedCellsHolder.value.contains(Pair(row, column))) {
        return
    }

    // Only column 5 admits announcement.
    if (column != 5) return

    // Clicking the announced cell again clears it; clicking another column 5 cell moves the
    // announcement there, so at most one cell is announced.
    val newAnnouncedCell = if (stateHolder.value.announcedCell == Pair(row, column)) {
        null // Unannounce if already announced
    } else {
        Pair(row, column) // Announce new cell
    }

    // Update state
    stateHolder.value = stateHolder.value.copy(announcedCell = newAnnouncedCell)

    // Recalculate scores with new announcement
    val updatedScoreGrid = GameEngine.calculatePotentialScores(
        dice = stateHolder.value.diceZone.diceValues,
        grid = stateHolder.value.scoreGrid,
        playedCells = playedCellsHolder.value,
        rollCount = stateHolder.value.diceZone.rollCount,
        announcedCell = newAnnouncedCell,
    )
    stateHolder.value = stateHolder.value.copy(scoreGrid = updatedScoreGrid)
}

/**
 * CAPA CONTENIDO: Lógica para doble click en celda (place score)
 */
private fun handleCellDoubleClick(
    turnLogRecorder: TurnLogRecorder,
    movesList: MutableList<Int>,
    celebrationColumnNames: List<String>,
    triggerRollAll: () -> Unit,
    stateHolder: MutableState<GameScreenState>,
    playedCellsHolder: MutableState<MutableSet<Pair<Int, Int>>>,
    celebrationStateHolder: MutableState<CelebrationState>,
    row: Int,
    column: Int,
) {
    // Solo permitir click en celdas jugables
    val cell = stateHolder.value.scoreGrid.cells[row][column]
    if (!cell.isPlayable) return

    // Don't allow clicking on non-announced cells if announcement was made
    if (stateHolder.value.announcedCell != null && stateHolder.value.announcedCell != Pair(row, column)) {
        return
    }

    // Calcular score para esta celda
    // - Column 4: 0 after the first roll
    // - Column 5: 0 after the first roll unless a cell was announced
    // - Otherwise: score calculated by the engine
    val score = if (column == 4 && stateHolder.value.diceZone.rollCount > 1) {
        0
    } else if (column == 5 && stateHolder.value.diceZone.rollCount > 1 && stateHolder.value.announcedCell == null) {
        0
    } else {
        GameEngine.calculateScoreForCell(stateHolder.value.diceZone.diceValues, row, column, stateHolder.value.scoreGrid)
    }

    // Snapshot del bonus de la columna (fila 7) ANTES del placeScore
    val oldBonusAfter = stateHolder.value.scoreGrid.cells[7][column].score ?: 0

    // Registrar movimiento en el logger de turno
    turnLogRecorder.onMove(row, column, score)

    // The set is changed in place before placeScore and isGameComplete, which both read it and
    // must include this cell.
    playedCellsHolder.value.add(Pair(row, column))

    // Registrar índice del movimiento
    movesList.add(MoveIndexCalculator.computeIndex(row, column, "ZENVINEX"))

    val updatedScoreGrid = GameEngine.placeScore(
        row = row,
        column = column,
        score = score,
        grid = stateHolder.value.scoreGrid,
        playedCells = playedCellsHolder.value,
    )

    // Bonus de la columna después del placeScore: si pasa de 0 a positivo, se acaba de ganar
    val newBonusScore = updatedScoreGrid.cells[7][column].score ?: 0
    val bonusJustEarned = oldBonusAfter == 0 && newBonusScore > 0

    // A newly earned bonus takes priority; the placed score is then not checked for a remarkable
    // score.
    val remarkableType = if (bonusJustEarned) RemarkableScoreType.BONUS else detectRemarkableScore(row, score)

    if (remarkableType != null) {
        val celebrationScore = if (remarkableType == RemarkableScoreType.BONUS) newBonusScore else score
        celebrationStateHolder.value = CelebrationState(
            show = true,
            type = remarkableType,
            score = celebrationScore,
            columnName = celebrationColumnNames.getOrNull(column),
        )
    }

    // Verificar si el juego terminó
    val isGameOver = GameEngine.isGameComplete(playedCellsHolder.value)

    // Reset dados para siguiente turno
    val newDiceZone = if (!isGameOver) {
        // Lanzar animación del nuevo turno
        triggerRollAll()
        // The next turn starts already rolled once, and its log entry marks no die as kept.
        roll(resetTurn(stateHolder.value.diceZone)).also {
            // Turn-log: new dice rolled for next turn (nothing kept yet)
            turnLogRecorder.onRoll(it.diceValues, BooleanArray(5))
        }
    } else {
        // When the game is over, the dice are reset without rolling and no roll is logged.
        resetTurn(stateHolder.value.diceZone)
    }

    // Calcular scores potenciales para el nuevo turno
    val newScoreGrid = if (!isGameOver) {
        GameEngine.calculatePotentialScores(
            dice = newDiceZone.diceValues,
            grid = updatedScoreGrid,
            playedCells = playedCellsHolder.value,
            rollCount = newDiceZone.rollCount,
            announcedCell = null, // Sin anuncio en el nuevo turno
        )
    } else {
        // With the game over, no potential scores are computed, so the grid only holds placed
        // scores.
        updatedScoreGrid
    }

    // Actualización del estado al final
    stateHolder.value = stateHolder.value.copy(
        diceZone = newDiceZone,
        scoreGrid = newScoreGrid,
        playedCells = playedCellsHolder.value.toSet(), // Reemitir el set completo como inmutable
        totalScore = newScoreGrid.getTotalScore(),
        isGameOver = isGameOver,
        announcedCell = null, // Reset announcement after placing
    )
}

// ═══════════════════════════════════════════════════════════════════════════
// DEMO
// ═══════════════════════════════════════════════════════════════════════════

/**
 * DEMO: Shows the complete GameScreen
 */
@Composable
private fun gameScreenDemoContent(
    playerName: String,
    playerPhotoUrl: String,
    diceColor: String,
    onBack: () -> Unit,
) {
    GameScreenDemo(
        playerName = playerName,
        playerPhotoUrl = playerPhotoUrl,
        diceColor = diceColor,
        onBack = onBack,
    )
}
