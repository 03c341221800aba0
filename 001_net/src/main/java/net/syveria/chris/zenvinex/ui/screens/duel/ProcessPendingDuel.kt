/*
 * Hands a pending duel, with the app's API client and Play Games manager, to the shared
 * achievement sync.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import net.syveria.chris.zenvinex.playgames.DuelAchievementSync
import net.syveria.chris.zenvinex.playgames.PendingDuel

/**
 * Processes pending duel achievement
 */
internal suspend fun processPendingDuel(
    pendingDuel: PendingDuel,
    deps: net.syveria.chris.zenvinex.di.AppDependencies
) {
    DuelAchievementSync.process(
        duel = pendingDuel,
        apiClient = deps.apiClient,
        manager = deps.playGamesManager
    )
}
