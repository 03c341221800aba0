package net.syveria.chris.zenvinex.playgames

/**
 * Increment adds one step unless told otherwise; SetSteps gives an absolute count, so it has no
 * default.
 */
sealed class AchievementAction {
    /** Unlock an achievement. */
    data class Unlock(val achievementId: String) : AchievementAction()

    /** Increment the step count of an incremental achievement. */
    data class Increment(val achievementId: String, val steps: Int = 1) : AchievementAction()

    /** Set achievement steps to a specific value. */
    data class SetSteps(val achievementId: String, val steps: Int) : AchievementAction()
}
