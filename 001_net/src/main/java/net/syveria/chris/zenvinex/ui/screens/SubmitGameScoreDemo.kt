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
 * Soumet le score de la partie au backend avec tous les détails.
 */
private suspend fun submitGameScoreDemo(
    deps: AppDependencies,
    state: MutableState<GameScreenState>,
    playedCells: MutableState<Set<Pair<Int, Int>>>,
    submitScoreId: MutableState<String?>,
    currentSessionId: String?,
    movesList: List<Int>,
    isoDateTime: String,
    turnLogRecorder: TurnLogRecorder
) {
    // Synchroniser une dernière fois avant de soumettre le score
    try {
        // Flattens the 19 by 6 grid row by row into 114 entries per list. Cell (i, j) lands at
        // index i*6+j, so (2, 3) is index 15. Unscored cells count as 0.
        val finalScoresList = mutableListOf<Int>()
        val finalPlayedList = mutableListOf<Int>()
        val finalPlayableList = mutableListOf<Int>()
        
        for (i in 0..18) {
            for (j in 0..5) {
                val cell = state.value.scoreGrid.cells[i][j]
                finalScoresList.add(cell.score ?: 0)
                finalPlayedList.add(if (playedCells.value.contains(i to j)) 1 else 0)
                finalPlayableList.add(if (cell.isPlayable()) 1 else 0)
            }
        }
        // A null session id throws here and lands in the catch, like any sync failure. Submission
        // still goes ahead.
        deps.apiClient.saveGameState(
            SaveGameStateRequest(
                sessionId = currentSessionId!!,
                gameType = "ZENVINEX",
                variant = "SOLO",
                duration = 70,
                turnNumber = state.value.currentTurn,
                diceValues = listOf(0) + state.value.diceZone.diceValues.toList(),
                heldDice = listOf(false) + state.value.diceZone.dice.map { !it.toReroll },
                rollCount = state.value.diceZone.rollCount,
                scores = finalScoresList,
                played = finalPlayedList,
                playable = finalPlayableList,
                totalScore = state.value.totalScore
            )
        )
    } catch (e: Exception) {
        // A failed final sync is only logged, and only in debug builds.
        if (isDebugBuild()) println("[ZENVINEX_SOLO] Erreur sync finale: ${e.message}")
    }
    
    val scoreData = GameScoreFormatter.formatZenviNex(
        state.value.scoreGrid,
        state.value.totalScore
    )

    // The score is submitted whether or not the sync above succeeded.
    when (val result = deps.apiClient.submitScore(
        SubmitScoreRequest(
            game = "ZENVINEX",
            score = state.value.totalScore,
            data = scoreData,
            moves = movesList.joinToString(","),
            createdAt = isoDateTime,
            sessionId = currentSessionId,
            mode = "SOLO",
            turnLog = turnLogRecorder.toJson()
        )
    )) {
        is ApiResult.Success -> {
            if (isDebugBuild()) println("[ZENVINEX_SOLO] Score soumis au backend (sessionId=$currentSessionId): ${result.data.message}")
            // Set only on success. On error, submitScoreId keeps its previous value.
            submitScoreId.value = result.data.scoreId
        }
        is ApiResult.Error -> {
            if (isDebugBuild()) println("[ZENVINEX_SOLO] Erreur soumission score: ${result.message}")
        }
    }
}
