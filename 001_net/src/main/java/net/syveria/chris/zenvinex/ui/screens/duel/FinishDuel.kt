/*
 * Ends a finished duel: it reads the engine state, clears the local and backend game caches, saves
 * the score locally, runs the achievement checks for the game type, works out the outcome and
 * records it as a pending duel, and then, for bot games with a valid score, submits the result to
 * the backend. Backend cache deletion, pending-duel processing and submission are launched on the
 * application scope without being awaited, so they outlive this call and are skipped when deps is
 * null. The outcome string is computed once and shared by the pending duel and the submission.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import androidx.compose.runtime.MutableState

import kotlin.time.Clock

import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

import net.syveria.chris.zenvinex.database.LocalDatabaseRepository
import net.syveria.chris.zenvinex.database.models.GameMode
import net.syveria.chris.zenvinex.database.models.LocalScore
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.game.DuelGameEngine
import net.syveria.chris.zenvinex.game.TurnLogRecorder
import net.syveria.chris.zenvinex.game.formatDateIso
import net.syveria.chris.zenvinex.game.formatDateLocale
import net.syveria.chris.zenvinex.playgames.AchievementChecker
import net.syveria.chris.zenvinex.playgames.AchievementProcessor
import net.syveria.chris.zenvinex.playgames.PendingDuel
import net.syveria.chris.zenvinex.ui.game.GameScoreFormatter

internal suspend fun <S> finishDuel(
    gameIsOver: Boolean,
    engine: DuelGameEngine<S>,
    sessionId: String,
    backendCacheGameId: String,
    deps: AppDependencies?,
    gameMode: GameMode,
    stateDelegate: MutableState<S>,
    logTag: String,
    serverGameResultDelegate: MutableState<String?>,
    wasLosingDuringGameDelegate: MutableState<Boolean>,
    movesList: List<Int>,
    turnLogRecorder: TurnLogRecorder,
    submitScoreIdDelegate: MutableState<String?>
) {
    // Returns before any cache deletion, save or launch, so calling this while the game is still
    // running has no effect.
    if (!gameIsOver) return
    val common = engine.extractCommonData(stateDelegate.value)
    engine.deleteFromCache(sessionId)
    // An empty id means there is no backend copy to delete.
    if (backendCacheGameId.isNotEmpty()) {
        deps?.applicationScope?.launch { deleteBackendCache(deps, backendCacheGameId, logTag) }
    }
    val cellScores = engine.buildLocalCellScores(stateDelegate.value)
    // One instant gives both the local display date stored with the score and the ISO string sent
    // with the submission, so both describe the same moment.
    val now = Clock.System.now()
    val localDt = now.toLocalDateTime(TimeZone.currentSystemDefault())
    val playedAt = formatDateLocale(localDt)
    val isoDateTime = formatDateIso(localDt)
    val localScore = LocalScore(
        total = common.playerScore,
        cellScores = cellScores,
        date = playedAt,
        playerName = common.playerName
    )
    LocalDatabaseRepository().insertScore(gameMode, localScore)

    val scoreDataJson = engine.formatScoreDataJson(stateDelegate.value)
    val scoreData = GameScoreFormatter.fromJson(scoreDataJson)
    // Any other game type gives an empty list, so no achievements are processed.
    val gameTypeActions = when (engine.gameType) {
        "CLASSIC" -> AchievementChecker.checkClassicAchievements(scoreData)
        "ZENVINEX" -> AchievementChecker.checkZenviNexAchievements(scoreData)
        "ALLER_RETOUR" -> AchievementChecker.checkAllerRetourAchievements(scoreData)
        else -> emptyList()
    }
    AchievementProcessor.process(gameTypeActions, deps?.playGamesManager)

    val (playerColPts, opponentColPts) = engine.getDuelPointsResult(stateDelegate.value)
    val gameResultStr = resolveDuelOutcome(
        serverGameResult = serverGameResultDelegate.value,
        gameType = engine.gameType,
        playerScore = common.playerScore,
        opponentScore = common.opponentScore,
        playerColumnPoints = playerColPts,
        opponentColumnPoints = opponentColPts
    )

    // Only the exact string VICTORY counts as a win. botLevel is -1 against a human, and a 180 to
    // 200 finish gives a scoreDifference of -20.
    val pendingDuel = PendingDuel(
        gameType = engine.gameType,
        isVsBot = common.isVsBot,
        botLevel = if (common.isVsBot) common.botLevel else -1,
        isVictory = gameResultStr == "VICTORY",
        scoreDifference = common.playerScore - common.opponentScore,
        wasLosingDuringGame = wasLosingDuringGameDelegate.value
    )
    deps?.applicationScope?.launch { processPendingDuel(pendingDuel, deps) }

    if (deps != null && common.isVsBot && engine.isScoreValid(common.playerScore)) {
        deps.applicationScope.launch {
            submitDuelScore(engine, common, scoreData, movesList, isoDateTime, turnLogRecorder, gameResultStr, playerColPts, opponentColPts, deps, logTag, submitScoreIdDelegate)
        }
    }
}
