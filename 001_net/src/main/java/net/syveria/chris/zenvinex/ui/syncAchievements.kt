/*
 * Syncs Play Games achievements in a fixed order, flushing pending duel achievements first and
 * then syncing the history-based ones.
 */
package net.syveria.chris.zenvinex.ui

import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.playgames.DuelAchievementSync
import net.syveria.chris.zenvinex.playgames.HistoryAchievementSync

suspend fun syncAchievements(d: AppDependencies) {
    DuelAchievementSync.flushPending(d.apiClient, d.playGamesManager)
    HistoryAchievementSync.sync(d.apiClient, d.playGamesManager)
}
