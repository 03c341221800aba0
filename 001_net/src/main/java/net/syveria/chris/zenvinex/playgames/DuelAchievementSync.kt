/*
 * Reports a finished duel to the server, gets back duel statistics and turns them into achievement
 * actions for Play Games. Bot duels post their result, while other duels only fetch the current
 * stats. When the server call fails, the duel is queued in PendingDuelStore. flushPending later
 * replays that queue oldest first, removing each entry only after its call succeeds.
 */
package net.syveria.chris.zenvinex.playgames

import net.syveria.chris.zenvinex.network.ApiClient
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.BotDuelResultRequest
import net.syveria.chris.zenvinex.network.models.DuelStatsResponse

object DuelAchievementSync {
    suspend fun process(duel: PendingDuel, apiClient: ApiClient, manager: PlayGamesManager?) {
        val statsResponse = envoyer(duel, apiClient)
        if (statsResponse == null) {
            // Request failed — persist the duel locally for a later flush
            PendingDuelStore.getInstance().enqueue(duel)
            return
        }
        dispatchAchievements(duel, statsResponse, manager)
    }

    suspend fun flushPending(apiClient: ApiClient, manager: PlayGamesManager?) {
        val store = PendingDuelStore.getInstance()
        while (true) {
            val first = store.pending().firstOrNull() ?: break
            // Stops at the first failure, so the queue keeps its order and the failed duel stays
            // at the head for the next flush.
            val statsResponse = envoyer(first, apiClient) ?: break
            store.removeFirst()
            dispatchAchievements(first, statsResponse, manager)
        }
    }

    private suspend fun envoyer(duel: PendingDuel, apiClient: ApiClient): DuelStatsResponse? {
        val result = if (duel.isVsBot) {
            apiClient.submitBotDuelResult(
                BotDuelResultRequest(
                    gameType = duel.gameType,
                    botLevel = duel.botLevel,
                    isWin = duel.isVictory
                )
            )
        } else {
            apiClient.getDuelStats()
        }
        // Any result other than Success becomes null, which both callers treat as a failed send.
        return (result as? ApiResult.Success)?.data
    }

    private fun dispatchAchievements(duel: PendingDuel, statsResponse: DuelStatsResponse, manager: PlayGamesManager?) {
        // The stats come from the server response, so the checks use the server's totals and not
        // local counts.
        val stats = DuelStats(
            totalDuels = statsResponse.totalDuels,
            totalWins = statsResponse.totalWins,
            currentWinStreak = statsResponse.currentWinStreak,
            beatenBotLevels = statsResponse.beatenBotLevels.toSet()
        )
        val result = DuelResult(
            isVictory = duel.isVictory,
            isVsBot = duel.isVsBot,
            botLevel = duel.botLevel,
            scoreDifference = duel.scoreDifference,
            wasLosingDuringGame = duel.wasLosingDuringGame
        )
        val actions = AchievementChecker.checkDuelAchievements(result, stats)
        AchievementProcessor.process(actions, manager)
    }
}
