package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.runtime.MutableState

import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.game.TurnLogRecorder
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.SaveGameStateRequest
import net.syveria.chris.zenvinex.network.models.SubmitScoreRequest
import net.syveria.chris.zenvinex.network.models.SubmitScoreResponse
import net.syveria.chris.zenvinex.ui.game.ClassicGameEngine
import net.syveria.chris.zenvinex.ui.game.GameScoreFormatter
import net.syveria.chris.zenvinex.util.isDebugBuild

/**
 * Synchronise l'état final de la partie démo puis soumet le score au backend.
 * Appelé depuis [ClassicGameScreenDemo].
 */
internal suspend fun submitClassicDemoScore(
    currentSessionId: String,
    deps: AppDependencies,
    stateDelegate: MutableState<ClassicGameScreenState>,
    turnLogRecorder: TurnLogRecorder,
    submitScoreIdDelegate: MutableState<String?>,
    isoDateTime: String,
    movesList: List<Int>
) {
    // Sync finale scoreGrid avant soumission
    try {
        // Left rows come first, then right rows, in both lists, so index i in each refers to the
        // same grid row, with played encoded as 1 or 0.
        val scoreGridArray = mutableListOf<Int>()
        val gridPlayedRows = mutableListOf<Int>()
        for (row in ClassicGameEngine.LEFT_PLAYABLE_ROWS) {
            scoreGridArray.add(stateDelegate.value.scoreGrid.leftScores[row])
            gridPlayedRows.add(if (stateDelegate.value.scoreGrid.leftPlayed[row]) 1 else 0)
        }
        for (row in ClassicGameEngine.RIGHT_PLAYABLE_ROWS) {
            scoreGridArray.add(stateDelegate.value.scoreGrid.rightScores[row])
            gridPlayedRows.add(if (stateDelegate.value.scoreGrid.rightPlayed[row]) 1 else 0)
        }
        // Both dice lists get one extra leading entry before the dice, and a die counts as locked
        // when it is not marked for reroll. A failure here is only logged, and the score is still
        // submitted.
        deps.apiClient.saveGameState(
            SaveGameStateRequest(
                sessionId = currentSessionId,
                gameMode = "CLASSIC",
                sessionType = "SOLO",
                totalTurns = 14,
                currentTurn = stateDelegate.value.currentTurn,
                diceValues = listOf(0) + stateDelegate.value.diceZone.diceValues,
                diceLocked = listOf(false) + stateDelegate.value.diceZone.dice.map { !it.toReroll },
                rollCount = stateDelegate.value.diceZone.rollCount,
                scoreGridArray = scoreGridArray,
                gridPlayedRows = gridPlayedRows,
                gridBonusRows = listOf(),
                totalScore = stateDelegate.value.totalScore
            )
        )
    } catch (e: Exception) {
        if (isDebugBuild()) println("[CLASSIC_SOLO] Erreur sync finale: ${e.message}")
    }

    val scoreData = GameScoreFormatter.formatClassic(
        grid = stateDelegate.value.scoreGrid,
        totalScore = stateDelegate.value.totalScore
    )
    // For example, moves 3, 7 and 12 give "3,7,12".
    val solution = movesList.joinToString(",")
    val logContextJson = turnLogRecorder.toJson()
    val result = deps.apiClient.submitScore(
        SubmitScoreRequest(
            mode = "CLASSIC",
            score = stateDelegate.value.totalScore,
            scoreData = scoreData,
            solution = solution,
            gameDate = isoDateTime,
            sessionId = currentSessionId,
            sessionType = "SOLO",
            turnLog = logContextJson
        )
    )

    when (result) {
        is ApiResult.Success -> {
            if (isDebugBuild()) println("[CLASSIC_SOLO] Score soumis au backend (sessionId=$currentSessionId): ${result.data.message}")
            // The score id is set only on success; on error it keeps its previous value and
            // nothing is retried.
            submitScoreIdDelegate.value = result.data.scoreId
        }
        is ApiResult.Error -> {
            if (isDebugBuild()) println("[CLASSIC_SOLO] Erreur soumission score: ${result.message}")
        }
    }
}
