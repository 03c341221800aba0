package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.runtime.MutableState
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.game.TurnLogRecorder
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.SaveGameStateRequest
import net.syveria.chris.zenvinex.network.models.SubmitScoreRequest
import net.syveria.chris.zenvinex.ui.game.GameScoreFormatter
import net.syveria.chris.zenvinex.util.isDebugBuild

/**
 * Final sync + submitScore for a completed Aller-Retour demo.
 * A failed sync is only logged; the score is submitted in any case.
 * @param isoDateTime payload.submittedAt
 */
internal suspend fun saveAndSubmitAllerRetourDemo(
    currentSessionId: String,
    deps: AppDependencies,
    movesList: List<Int>,
    isoDateTime: String,
    turnLogRecorder: TurnLogRecorder,
    stateDelegate: MutableState<AllerRetourGameScreenState>,
    submitScoreIdDelegate: MutableState<String?>,
) {
    // Only the sync is wrapped, so an exception from it never blocks the score submission below.
    try {
        // Both lists end with 19 × 4 = 76 entries at index row * 4 + col, so row 2, col 1 is index
        // 9.
        val flatRows = mutableListOf<Int>()
        val isPlayedList = mutableListOf<Int>()
        // Grille aplatie ligne par ligne (19 lignes × 4 colonnes)
        for (row in 0 until 19) {
            for (col in 0 until 4) {
                val cell = stateDelegate.value.scoreGrid.cells[row][col]
                // An unscored cell is sent as 0; the played flag is what separates it from a real
                // zero.
                flatRows.add(cell.score ?: 0)
                isPlayedList.add(if ((row to col) in stateDelegate.value.playedCells) 1 else 0)
            }
        }
        val syncRequest = SaveGameStateRequest(
            sessionId = currentSessionId,
            gameMode = "ALLER_RETOUR",
            syncType = "SOLO",
            playerId = 42,
            turn = stateDelegate.value.currentTurn,
            diceValues = listOf(0) + stateDelegate.value.diceZone.diceValues.toList(),
            diceKept = listOf(false) + stateDelegate.value.diceZone.dice.map { !it.toReroll },
            rollCount = stateDelegate.value.diceZone.rollCount,
            scoreGridRows = flatRows,
            scoreGridIsPlayed = isPlayedList,
            selectedCells = emptyList(),
            totalScore = stateDelegate.value.totalScore,
        )
        deps.apiClient.saveGameState(syncRequest)
    } catch (e: Exception) {
        if (isDebugBuild()) println("[ALLER_RETOUR_SOLO] Erreur sync finale: ${e.message}")
    }
    val scoreData = GameScoreFormatter.formatAllerRetour(
        stateDelegate.value.scoreGrid,
        stateDelegate.value.totalScore,
    )
    // Unlike the sync, an exception thrown here is not caught and reaches the caller.
    val result = deps.apiClient.submitScore(
        SubmitScoreRequest(
            gameMode = "ALLER_RETOUR",
            score = stateDelegate.value.totalScore,
            scoreData = scoreData,
            moves = movesList.joinToString(","),
            submittedAt = isoDateTime,
            sessionId = currentSessionId,
            syncType = "SOLO",
            turnLog = turnLogRecorder.toJson(),
        ),
    )
    when (result) {
        is ApiResult.Success -> {
            if (isDebugBuild()) println("[ALLER_RETOUR_SOLO] Score soumis au backend (sessionId=$currentSessionId): ${result.data.message}")
            // The score id is only set on success; on error it keeps its previous value.
            submitScoreIdDelegate.value = result.data.scoreId
        }
        is ApiResult.Error -> if (isDebugBuild()) println("[ALLER_RETOUR_SOLO] Erreur soumission score: ${result.message}")
    }
}
