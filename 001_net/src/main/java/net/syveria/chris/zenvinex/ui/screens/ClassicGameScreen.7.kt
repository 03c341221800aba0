package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.runtime.MutableState
import net.syveria.chris.zenvinex.game.TurnLogRecorder
import net.syveria.chris.zenvinex.network.models.MoveIndexCalculator
import net.syveria.chris.zenvinex.ui.components.RemarkableScoreType
import net.syveria.chris.zenvinex.ui.components.resetTurn
import net.syveria.chris.zenvinex.ui.components.roll
import net.syveria.chris.zenvinex.ui.components.toggleDiceToReroll
import net.syveria.chris.zenvinex.ui.game.ClassicGameEngine

// Handlers of the classic game demo screen: rolling dice, toggling dice to reroll,
// and scoring left or right cells.

/**
 * Roll dice action.
 * All 5 dice roll on the first roll, then only dice marked to reroll are rolled again.
 */
private fun rollDiceAction(
    selectDiceMessage: String,
    triggerRollAll: () -> Unit,
    triggerRollForDice: (List<Boolean>) -> Unit,
    turnLogRecorder: TurnLogRecorder,
    stateDelegate: MutableState<ClassicGameScreenState>,
    snackbarMessageDelegate: MutableState<String>
) {
    val isFirstRoll = classicGameScreenDemoState(stateDelegate).diceZone.rollCount == 0
    val hasAnyToReroll = classicGameScreenDemoState(stateDelegate).diceZone.dice.any { it.toReroll }

    // The first roll ignores reroll marks and rolls all dice. After that, a roll with nothing
    // marked is refused and only shows the message.
    if (!isFirstRoll && !hasAnyToReroll) {
        showSnackbarMessage(snackbarMessageDelegate, selectDiceMessage)
        return
    }

    // Trigger physics rolling BEFORE updating state
    if (isFirstRoll) {
        triggerRollAll()
    } else {
        triggerRollForDice(classicGameScreenDemoState(stateDelegate).diceZone.diceToReroll)
    }

    // Snapshot kept state BEFORE roll modifies it (for turn logging)
    val keptBeforeRoll = classicGameScreenDemoState(stateDelegate).diceZone.keptDice

    val newDiceZone = roll(classicGameScreenDemoState(stateDelegate).diceZone)

    // Log the roll with the snapshotted kept state
    turnLogRecorder.onRoll(newDiceZone.diceValues, if (classicGameScreenDemoState(stateDelegate).diceZone.rollCount == 0) BooleanArray(5) else keptBeforeRoll)

    // State is written last because the log call above reads rollCount from the pre-roll state.
    // Writing first would stop a first roll from being logged with an all-false kept mask.
    updateClassicGameScreenDemoState(stateDelegate, classicGameScreenDemoState(stateDelegate).copy(diceZone = newDiceZone))
}

/**
 * Toggle dice action.
 */
private fun toggleDiceAction(stateDelegate: MutableState<ClassicGameScreenState>, index: Int) {
    updateClassicGameScreenDemoState(stateDelegate, classicGameScreenDemoState(stateDelegate).copy(diceZone = toggleDiceToReroll(classicGameScreenDemoState(stateDelegate).diceZone, index)))
}

/**
 * Left cell click action.
 * Uses ClassicGameEngine for score calculation and placement.
 * Auto-rolls dice after placing score if game is not over.
 * Logs move to TurnLogRecorder.
 */
private fun leftCellClickAction(
    turnLogRecorder: TurnLogRecorder,
    movesList: MutableList<Int>,
    triggerRollAll: () -> Unit,
    stateDelegate: MutableState<ClassicGameScreenState>,
    celebrationStateDelegate: MutableState<CelebrationState>,
    row: Int
) {
    // A cell can be scored only after a roll, and a played cell is never overwritten. Rows outside
    // LEFT_PLAYABLE_ROWS are ignored.
    if (!classicGameScreenDemoState(stateDelegate).diceZone.hasRolled || classicGameScreenDemoState(stateDelegate).scoreGrid.leftPlayed[row]) return
    if (row !in ClassicGameEngine.LEFT_PLAYABLE_ROWS) return

    // Calculate score using ClassicGameEngine
    val score = ClassicGameEngine.calculateLeftScore(row, classicGameScreenDemoState(stateDelegate).diceZone.diceValues)

    // Log the move
    turnLogRecorder.onMove(row, 0, score)
    // Column 0 is left, 1 is right. Indices are appended in the order moves are made.
    val moveIndex = MoveIndexCalculator.computeIndex(row, 0, "CLASSIC")
    movesList.add(moveIndex)

    // Detect Bonus by comparing bonus score before/after placing
    val oldBonus = classicGameScreenDemoState(stateDelegate).scoreGrid.leftScores[9]

    val newScoreGrid = ClassicGameEngine.placeLeftScore(row, score, classicGameScreenDemoState(stateDelegate).scoreGrid)
    val newBonus = newScoreGrid.leftScores[9]

    // Slot 9 of leftScores is compared before and after placement. The celebration fires only on
    // the 0-to-positive change, so it shows once per game rather than on every later left
    // placement.
    if (oldBonus == 0 && newBonus > 0) {
        showCelebration(
            celebrationStateDelegate,
            CelebrationState(isVisible = true, type = RemarkableScoreType.BONUS, value = newBonus, null)
        )
    }
    val isGameOver = ClassicGameEngine.isGameComplete(newScoreGrid)

    // Auto-roll for next turn if game is not over
    val newDiceZone = if (!isGameOver) {
        // As in rollDiceAction, the physics roll is triggered before the state changes.
        triggerRollAll()
        // resetTurn comes before roll so the new turn's roll counts as its first. That is why it
        // is logged with an all-false kept mask.
        val dz = roll(resetTurn(classicGameScreenDemoState(stateDelegate).diceZone))
        turnLogRecorder.onRoll(dz.diceValues, BooleanArray(5))
        dz
    } else {
        // When the game is over, dice are reset without rolling and no potential scores are
        // computed.
        resetTurn(classicGameScreenDemoState(stateDelegate).diceZone)
    }
    // Calculate potential scores for the new dice if not game over
    val finalScoreGrid = if (!isGameOver) {
        ClassicGameEngine.calculatePotentialScores(newDiceZone.diceValues, newScoreGrid)
    } else newScoreGrid

    // This copies the pre-click state, replacing only dice, grid and game-over flag.
    updateClassicGameScreenDemoState(stateDelegate, classicGameScreenDemoState(stateDelegate).copy(diceZone = newDiceZone, scoreGrid = finalScoreGrid, isGameOver = isGameOver))
}

/**
 * Right cell click action.
 * Uses ClassicGameEngine for score calculation and placement.
 * Auto-rolls dice after placing score if game is not over.
 * Logs move to TurnLogRecorder.
 */
private fun rightCellClickAction(
    turnLogRecorder: TurnLogRecorder,
    movesList: MutableList<Int>,
    triggerRollAll: () -> Unit,
    stateDelegate: MutableState<ClassicGameScreenState>,
    celebrationStateDelegate: MutableState<CelebrationState>,
    row: Int
) {
    // Unlike the left column, the right score is computed with the current grid, so it can depend
    // on cells already placed.
    if (!classicGameScreenDemoState(stateDelegate).diceZone.hasRolled || classicGameScreenDemoState(stateDelegate).scoreGrid.rightPlayed[row]) return
    if (row !in ClassicGameEngine.RIGHT_PLAYABLE_ROWS) return

    // Calculate score using ClassicGameEngine
    val score = ClassicGameEngine.calculateRightScore(row, classicGameScreenDemoState(stateDelegate).diceZone.diceValues, classicGameScreenDemoState(stateDelegate).scoreGrid)

    // Log the move
    turnLogRecorder.onMove(row, 1, score)
    val moveIndex = MoveIndexCalculator.computeIndex(row, 1, "CLASSIC")
    movesList.add(moveIndex)

    // Place score using ClassicGameEngine
    val newScoreGridBase = ClassicGameEngine.placeRightScore(row, score, classicGameScreenDemoState(stateDelegate).scoreGrid)

    // Detect remarkable scores for celebration
    val remarkableType = detectClassicRemarkableScore(row, score)
    if (remarkableType != null) {
        showCelebration(
            celebrationStateDelegate,
            CelebrationState(
                isVisible = true,
                type = remarkableType,
                value = score,
                null
            )
        )
    }

    // Check for game over
    val isGameOver = ClassicGameEngine.isGameComplete(newScoreGridBase)

    // Auto-roll for next turn if game is not over
    val newDiceZone = if (!isGameOver) {
        triggerRollAll()
        val dz = roll(resetTurn(classicGameScreenDemoState(stateDelegate).diceZone))
        turnLogRecorder.onRoll(dz.diceValues, BooleanArray(5))
        dz
    } else {
        resetTurn(classicGameScreenDemoState(stateDelegate).diceZone)
    }
    // Calculate potential scores for the new dice if not game over
    val finalScoreGrid = if (!isGameOver) {
        ClassicGameEngine.calculatePotentialScores(newDiceZone.diceValues, newScoreGridBase)
    } else newScoreGridBase

    updateClassicGameScreenDemoState(stateDelegate, classicGameScreenDemoState(stateDelegate).copy(diceZone = newDiceZone, scoreGrid = finalScoreGrid, isGameOver = isGameOver))
}
