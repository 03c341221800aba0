/*
 * Fetches achievement statistics from the server and applies the actions derived from them. This
 * happens only when a signed-in Play Games manager exists, and a failed fetch ends the sync
 * silently.
 */
package net.syveria.chris.zenvinex.playgames

import net.syveria.chris.zenvinex.network.ApiClient
import net.syveria.chris.zenvinex.network.models.ApiResult

object HistoryAchievementSync {
    suspend fun sync(apiClient: ApiClient, manager: PlayGamesManager?) {
        if (manager == null || !manager.isSignedIn()) return

        val result = apiClient.getAchievementStats()
        val stats = (result as? ApiResult.Success)?.data ?: return

        val actions = AchievementChecker.checkHistoryAchievements(stats)
        AchievementProcessor.process(actions, manager)
    }
}
