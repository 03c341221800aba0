/*
 * Typed extension properties read and write each screen MutableState's value under a named
 * accessor. updatePotentialScores combines the dice zone's values and roll count with the current
 * grid and played cells, asks the engine for a refreshed grid, and stores it back into the screen
 * state. Nothing is recomputed until the dice zone reports a roll. The no-op lambdas and snackbar
 * wrapper fill parameters the screen does not otherwise act on.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import net.syveria.chris.zenvinex.database.models.SavedGameSummary
import net.syveria.chris.zenvinex.ui.components.DiceZoneState
import net.syveria.chris.zenvinex.ui.game.AllerRetourGameEngine
import net.syveria.chris.zenvinex.ui.game.AllerRetourScoreGridState

// Top-level helpers of the screen: paired getters and setters
// for the demo screen's mutable state, a routine that refreshes potential scores,
// two unit callbacks, and the snackbar host.

private var MutableState<AllerRetourGameScreenState>.demoState: AllerRetourGameScreenState
    get() = this.value
    set(value) { this.value = value }

/**
 * Set is read-only, so changes go through assigning a whole new set, which is what the state
 * holder observes.
 */
private var MutableState<Set<Pair<Int, Int>>>.playedCells: Set<Pair<Int, Int>>
    get() = this.value
    set(value) { this.value = value }

private var MutableState<Boolean>.hasAutoRolled: Boolean
    get() = this.value
    set(value) { this.value = value }

private var MutableState<Boolean>.showGameOverDialog: Boolean
    get() = this.value
    set(value) { this.value = value }

private var MutableState<String>.submitScoreId: String
    get() = this.value
    set(value) { this.value = value }

private var MutableState<String>.snackbarMessage: String
    get() = this.value
    set(value) { this.value = value }

private var MutableState<CelebrationState>.celebrationState: CelebrationState
    get() = this.value
    set(value) { this.value = value }

private var MutableState<String>.sessionId: String
    get() = this.value
    set(value) { this.value = value }

private var MutableState<Boolean>.showRecoveryDialog: Boolean
    get() = this.value
    set(value) { this.value = value }

private var MutableState<SavedGameSummary>.recoveryGame: SavedGameSummary
    get() = this.value
    set(value) { this.value = value }

private var MutableState<Boolean>.showAnalysis: Boolean
    get() = this.value
    set(value) { this.value = value }

private fun updatePotentialScores(
    diceZone: DiceZoneState,
    demoStateHolder: MutableState<AllerRetourGameScreenState>,
    playedCellsHolder: MutableState<Set<Pair<Int, Int>>>,
) {
    // Before the first roll there are no dice to score, so the grid is left as it is and the
    // engine is not called.
    if (diceZone.hasRolled) {
        val grid: AllerRetourScoreGridState =
            AllerRetourGameEngine.calculatePotentialScores(
                diceZone.diceValues,
                demoStateHolder.demoState.scoreGrid,
                playedCellsHolder.playedCells,
                diceZone.rollCount,
            )
        // copy keeps every other screen field, and assigning a new object through the setter lets
        // Compose readers of the state see the updated grid.
        demoStateHolder.demoState = demoStateHolder.demoState.copy(scoreGrid = grid)
    }
}

/**
 * Held in top-level vals, so every use passes the same lambda instance.
 */
private val onIndexIgnored: (Int) -> Unit = { }

private val onCellIgnored: (Int, Int) -> Unit = { _, _ -> }

@Composable
private fun AllerRetourSnackbarHost(snackbarHostState: SnackbarHostState) {
    SnackbarHost(snackbarHostState)
}
