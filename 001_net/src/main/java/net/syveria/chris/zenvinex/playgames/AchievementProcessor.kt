/*
 * Turns each achievement action into the matching Play Games manager call, in list order.
 */
package net.syveria.chris.zenvinex.playgames

/**
 * Traite une liste d'actions sur les succès via le manager Play Games.
 */
object AchievementProcessor {
    fun process(actions: List<AchievementAction>, manager: PlayGamesManager?) {
        // With a null manager nothing is called, and the actions are dropped rather than queued.
        if (manager == null) return
        for (action in actions) {
            when (action) {
                is AchievementAction.Unlock -> manager.unlockAchievement(action.achievementId)
                is AchievementAction.Increment -> manager.incrementAchievement(action.achievementId, action.steps)
                is AchievementAction.SetSteps -> manager.setStepsAchievement(action.achievementId, action.steps)
            }
        }
    }
}
