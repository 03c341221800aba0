/*
 * Wraps each of the game screen's Compose MutableState cells in a plain read function and write
 * function, so other code can pass the cells around and change them without property delegation.
 * The score update reads the current state and played cells through these accessors, asks
 * GameEngine for new potential scores, and writes back a copied GameScreenState. The snackbar host
 * only renders whatever the given SnackbarHostState is asked to show.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import net.syveria.chris.zenvinex.database.models.SavedGameSummary
import net.syveria.chris.zenvinex.ui.components.DiceZoneState
import net.syveria.chris.zenvinex.ui.game.GameEngine

// Read and write accessors for the demo screen's state cells.
private fun gameScreenDemoReadSessionId(sessionIdDelegate: MutableState<String>): String = sessionIdDelegate.value

/**
 * Assigning value updates Compose snapshot state, so composables that read this cell recompose;
 * every writer below works the same way.
 */
private fun gameScreenDemoWriteSessionId(sessionIdDelegate: MutableState<String>, s: String) {
    sessionIdDelegate.value = s
}

private fun gameScreenDemoReadShowRecoveryDialog(showRecoveryDialogDelegate: MutableState<Boolean>): Boolean = showRecoveryDialogDelegate.value

private fun gameScreenDemoWriteShowRecoveryDialog(showRecoveryDialogDelegate: MutableState<Boolean>, z: Boolean) {
    showRecoveryDialogDelegate.value = z
}

private fun gameScreenDemoReadRecoveryGame(recoveryGameDelegate: MutableState<SavedGameSummary?>): SavedGameSummary? = recoveryGameDelegate.value

private fun gameScreenDemoWriteRecoveryGame(recoveryGameDelegate: MutableState<SavedGameSummary?>, summary: SavedGameSummary?) {
    recoveryGameDelegate.value = summary
}

/**
 * Internal rather than private, unlike most accessors here, so code elsewhere in the module can
 * read the whole screen state.
 */
internal fun gameScreenDemoReadState(stateDelegate: MutableState<GameScreenState>): GameScreenState = stateDelegate.value

private fun gameScreenDemoWriteState(stateDelegate: MutableState<GameScreenState>, state: GameScreenState) {
    stateDelegate.value = state
}

/**
 * The cell holds a read-only Set of Int pairs, so a change means writing a new set through the
 * writer; adding a pair that is already present leaves the set unchanged.
 */
internal fun gameScreenDemoReadPlayedCells(playedCellsDelegate: MutableState<Set<Pair<Int, Int>>>): Set<Pair<Int, Int>> = playedCellsDelegate.value

private fun gameScreenDemoWritePlayedCells(playedCellsDelegate: MutableState<Set<Pair<Int, Int>>>, set: Set<Pair<Int, Int>>) {
    playedCellsDelegate.value = set
}

private fun gameScreenDemoReadHasAutoRolled(hasAutoRolledDelegate: MutableState<Boolean>): Boolean = hasAutoRolledDelegate.value

private fun gameScreenDemoWriteHasAutoRolled(hasAutoRolledDelegate: MutableState<Boolean>, z: Boolean) {
    hasAutoRolledDelegate.value = z
}

private fun gameScreenDemoReadPendingAutoRoll(pendingAutoRollDelegate: MutableState<Boolean>): Boolean = pendingAutoRollDelegate.value

private fun gameScreenDemoWritePendingAutoRoll(pendingAutoRollDelegate: MutableState<Boolean>, z: Boolean) {
    pendingAutoRollDelegate.value = z
}

private fun gameScreenDemoReadPendingAutoValidation(pendingAutoValidationDelegate: MutableState<Boolean>): Boolean = pendingAutoValidationDelegate.value

private fun gameScreenDemoWritePendingAutoValidation(pendingAutoValidationDelegate: MutableState<Boolean>, z: Boolean) {
    pendingAutoValidationDelegate.value = z
}

private fun gameScreenDemoReadShowGameOverDialog(showGameOverDialogDelegate: MutableState<Boolean>): Boolean = showGameOverDialogDelegate.value

private fun gameScreenDemoWriteShowGameOverDialog(showGameOverDialogDelegate: MutableState<Boolean>, z: Boolean) {
    showGameOverDialogDelegate.value = z
}

private fun gameScreenDemoReadSubmitScoreId(submitScoreIdDelegate: MutableState<String?>): String? = submitScoreIdDelegate.value

/**
 * Internal so code elsewhere in the module can set the id, and passing null clears it.
 */
internal fun gameScreenDemoWriteSubmitScoreId(submitScoreIdDelegate: MutableState<String?>, s: String?) {
    submitScoreIdDelegate.value = s
}

private fun gameScreenDemoReadSnackbarMessage(snackbarMessageDelegate: MutableState<String?>): String? = snackbarMessageDelegate.value

private fun gameScreenDemoWriteSnackbarMessage(snackbarMessageDelegate: MutableState<String?>, s: String?) {
    snackbarMessageDelegate.value = s
}

private fun gameScreenDemoReadCelebrationState(celebrationStateDelegate: MutableState<CelebrationState?>): CelebrationState? = celebrationStateDelegate.value

private fun gameScreenDemoWriteCelebrationState(celebrationStateDelegate: MutableState<CelebrationState?>, state: CelebrationState?) {
    celebrationStateDelegate.value = state
}

private fun gameScreenDemoReadShowAnalysis(showAnalysisDelegate: MutableState<Boolean>): Boolean = showAnalysisDelegate.value

private fun gameScreenDemoWriteShowAnalysis(showAnalysisDelegate: MutableState<Boolean>, z: Boolean) {
    showAnalysisDelegate.value = z
}

// Recomputes the grid's potential scores once the dice have been rolled.
private fun gameScreenDemoUpdatePotentialScores(
    stateDelegate: MutableState<GameScreenState>,
    playedCellsDelegate: MutableState<Set<Pair<Int, Int>>>,
    diceZone: DiceZoneState,
    announcedCell: Pair<Int, Int>?
) {
    // Nothing happens until the dice zone reports a roll, and this includes the announced cell:
    // with hasRolled false and announcedCell (2, 3), the state keeps its previous announcedCell.
    if (diceZone.hasRolled) {
        // The engine receives the current dice, grid, played cells, roll count and announced cell,
        // and its result replaces the grid wholesale.
        val newPotentialScores = GameEngine.calculatePotentialScores(
            dice = diceZone.diceValues,
            scoreGrid = gameScreenDemoReadState(stateDelegate).scoreGrid,
            playedCells = gameScreenDemoReadPlayedCells(playedCellsDelegate),
            rollCount = diceZone.rollCount,
            announcedCell = announcedCell
        )
        // copy keeps every other field of the state and stores the grid together with the
        // announced cell it was computed for, so the two stay in step.
        gameScreenDemoWriteState(
            stateDelegate,
            gameScreenDemoReadState(stateDelegate).copy(
                scoreGrid = newPotentialScores,
                announcedCell = announcedCell
            )
        )
    }
}

/**
 * Messages appear only when the caller shows them on the passed SnackbarHostState, since this host
 * holds no state of its own.
 */
@Composable
private fun GameScreenSnackbarHost(snackbarHostState: SnackbarHostState) {
    val hostState = snackbarHostState
    SnackbarHost(hostState = hostState)
}

private fun gameScreenLambda1(value: Int) {}

private fun gameScreenLambda2(row: Int, column: Int) {}

private fun gameScreenLambda3(row: Int, column: Int) {}

private fun gameScreenLambda4(row: Int, column: Int) {}
