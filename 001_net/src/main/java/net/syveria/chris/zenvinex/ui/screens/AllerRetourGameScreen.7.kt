package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.runtime.MutableState
import net.syveria.chris.zenvinex.game.TurnLogRecorder
import net.syveria.chris.zenvinex.network.models.MoveIndexCalculator
import net.syveria.chris.zenvinex.ui.components.RemarkableScoreType
import net.syveria.chris.zenvinex.ui.components.resetTurn
import net.syveria.chris.zenvinex.ui.components.roll
import net.syveria.chris.zenvinex.ui.components.toggleDiceToReroll
import net.syveria.chris.zenvinex.ui.game.AllerRetourGameEngine

/**
 * Demo roll handler: the first roll throws every die, later rolls only the dice marked for reroll.
 */
private fun onDemoRoll(
    selectDiceMessage: String,
    triggerRollAll: () -> Unit,
    triggerRollForDice: (List<Int>) -> Unit,
    turnLogRecorder: TurnLogRecorder,
    state: MutableState<AllerRetourGameScreenState>,
    snackbarMessage: MutableState<String?>,
) {
    val isFirstRoll = state.value.diceZone.rollCount == 0
    // After the first roll, a reroll needs at least one marked die; otherwise only the message is
    // shown and nothing changes.
    if (!isFirstRoll) {
        val hasAnyDiceToReroll = state.value.diceZone.dice.any { it.toReroll }
        if (!hasAnyDiceToReroll) {
            snackbarMessage.value = selectDiceMessage
            return
        }
    }
    if (isFirstRoll) {
        triggerRollAll()
    } else {
        triggerRollForDice(state.value.diceZone.diceToReroll)
    }
    // Captured before rolling so the log shows which dice were held going into this roll.
    val keptBefore = state.value.diceZone.keptDice
    val newDiceZone = state.value.diceZone.roll()
    turnLogRecorder.onRoll(
        newDiceZone.diceValues,
        if (state.value.diceZone.rollCount == 0) BooleanArray(5) else keptBefore,
    )
    state.value = state.value.copy(diceZone = newDiceZone)
}

/**
 * Demo dice click handler: toggles the reroll mark of one die.
 */
private fun onDemoDiceClick(
    state: MutableState<AllerRetourGameScreenState>,
    index: Int,
) {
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
    celebrationState: MutableState<CelebrationState>,
    row: Int,
    column: Int,
) {
    if (!state.value.diceZone.hasRolled) {
        return
    }
    val cell = state.value.scoreGrid.cells[row][column]
    if (!cell.isPlayable) {
        return
    }
    val score = AllerRetourGameEngine.calculateScoreForCell(
        state.value.diceZone.diceValues,
        row,
        column,
        state.value.scoreGrid,
    )
    // Row 7 holds the column bonus
    val oldBonusScore = state.value.scoreGrid.cells[7][column].score ?: 0
    turnLogRecorder.onMove(row, column, score)
    // Recorded before placeScore and isGameComplete, which both read this set.
    playedCells.value.add(Pair(row, column))
    movesList.add(MoveIndexCalculator.computeIndex(row, column, "ALLER_RETOUR"))
    val updatedGrid = AllerRetourGameEngine.placeScore(
        row,
        column,
        score,
        state.value.scoreGrid,
        playedCells.value,
    )
    val newBonusScore = updatedGrid.cells[7][column].score ?: 0
    // Only a change from no bonus to a positive one counts, so later moves in an already rewarded
    // column are not celebrated again.
    val bonusJustEarned = oldBonusScore == 0 && newBonusScore > 0
    val remarkableType = if (bonusJustEarned) {
        RemarkableScoreType.BONUS
    } else {
        detectAllerRetourRemarkableScore(row, score)
    }
    if (remarkableType != null) {
        // A bonus celebration shows the bonus value; other celebrations show the placed score.
        val celebrationScore = if (remarkableType == RemarkableScoreType.BONUS) newBonusScore else score
        celebrationState.value = CelebrationState(
            true,
            remarkableType,
            celebrationScore,
            arColumnNames.getOrNull(column),
        )
    }
    val isGameOver = AllerRetourGameEngine.isGameComplete(playedCells.value)
    // While the game goes on, the next turn starts with an automatic roll
    val newDiceZone = if (!isGameOver) {
        triggerRollAll()
        val dz = state.value.diceZone.resetTurn().roll()
        turnLogRecorder.onRoll(dz.diceValues, BooleanArray(5))
        dz
    } else {
        // After the last cell there is no automatic roll and no potential scores are computed.
        state.value.diceZone.resetTurn()
    }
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
    state.value = state.value.copy(
        diceZone = newDiceZone,
        scoreGrid = finalGrid,
        playedCells = playedCells.value.toSet(),
        totalScore = finalGrid.totalScore,
        isGameOver = isGameOver,
    )
}
