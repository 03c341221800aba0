/*
 * Compose screens for the classic dice game. ClassicGameScreen hands a remembered
 * SnackbarHostState to a Scaffold whose body is empty, beside three callbacks that do nothing.
 * ClassicGameScreenDemo holds the game state, dialog flags and session data as remembered mutable
 * state. A local helper passes the dice values and current grid to ClassicGameEngine and stores
 * the returned grid back into that state.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import net.syveria.chris.zenvinex.database.models.SavedGameSummary
import net.syveria.chris.zenvinex.ui.components.DiceZoneState
import net.syveria.chris.zenvinex.ui.game.ClassicGameEngine

@Composable
fun ClassicGameScreen() {
    // No-op index callbacks
    val onFirstIndex: (Int) -> Unit = { }
    val onSecondIndex: (Int) -> Unit = { }
    val onThirdIndex: (Int) -> Unit = { }

    // Remembered so that each recomposition reuses the same host, which keeps any snackbar it is
    // showing.
    val snackbarHostState = remember { SnackbarHostState() }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { _ ->
    }
}

@Composable
fun ClassicGameScreenDemo() {
    var state by remember { mutableStateOf(ClassicGameScreenState()) }
    var hasAutoRolled by remember { mutableStateOf(false) }
    var showGameOverDialog by remember { mutableStateOf(false) }
    var submitScoreId by remember { mutableStateOf<String?>(null) }
    var snackbarMessage by remember { mutableStateOf<String?>(null) }
    var celebrationState by remember { mutableStateOf(CelebrationState()) }
    var sessionId by remember { mutableStateOf<String?>(null) }
    var showRecoveryDialog by remember { mutableStateOf(false) }
    var recoveryGame by remember { mutableStateOf<SavedGameSummary?>(null) }
    var showAnalysis by remember { mutableStateOf(false) }

    // Recomputes the potential scores of the grid for the current dice, once they have been rolled
    fun updatePotentialScores(diceZone: DiceZoneState) {
        if (diceZone.hasRolled) {
            val updatedGrid = ClassicGameEngine.calculatePotentialScores(diceZone.diceValues, state.scoreGrid)
            // Assigning a new copy goes through the state setter, so Compose recomposes whatever
            // reads state.
            state = state.copy(scoreGrid = updatedGrid)
        }
    }
}
