/*
 * Builds a score submission from the end-of-duel data, sends it through the API client and, on
 * success, stores the returned score id in the shared state so observers can read it. On error the
 * message is only logged, and the stored id keeps its previous value.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import androidx.compose.runtime.MutableState

import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.game.DuelCommonData
import net.syveria.chris.zenvinex.game.DuelGameEngine
import net.syveria.chris.zenvinex.game.TurnLogRecorder
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.GameScoreData
import net.syveria.chris.zenvinex.network.models.SubmitScoreRequest
import net.syveria.chris.zenvinex.util.Log

internal suspend fun <S> submitDuelScore(
    engine: DuelGameEngine<S>,
    common: DuelCommonData,
    scoreData: GameScoreData,
    movesList: List<Int>,
    isoDateTime: String,
    turnLogRecorder: TurnLogRecorder,
    gameResultStr: String?,
    playerColPts: Float,
    opponentColPts: Float,
    deps: AppDependencies,
    logTag: String,
    submitScoreIdDelegate: MutableState<String?>
) {
    val request = SubmitScoreRequest(
        gameMode = engine.apiConfigMode,
        totalScore = common.playerScore,
        scoreData = scoreData,
        moveHistory = movesList.joinToString(","),
        playedAt = isoDateTime,
        playMode = "BOT",
        turnLog = turnLogRecorder.toJson(),
        opponentName = common.opponentName,
        opponentScore = common.opponentScore,
        gameResult = gameResultStr,
        // Column points are only sent for non-classic duels
        playerColumnPoints = if (engine.gameType != "CLASSIC") playerColPts else null,
        opponentColumnPoints = if (engine.gameType != "CLASSIC") opponentColPts else null
    )
    val result = deps.apiClient.submitScore(request)
    when (result) {
        is ApiResult.Success -> {
            Log.d(logTag, "Score soumis au backend: ${result.data.message}")
            submitScoreIdDelegate.value = result.data.scoreId
        }
        is ApiResult.Error -> Log.d(logTag, "Erreur soumission score: ${result.message}")
    }
}
