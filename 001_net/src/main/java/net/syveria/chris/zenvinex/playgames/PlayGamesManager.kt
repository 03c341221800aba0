/*
 * Offers the Play Games manager calls with no service behind them. Achievement and screen calls do
 * nothing, the status is always signed out, and signIn reports failure at once through onError.
 */
package net.syveria.chris.zenvinex.playgames

/**
 * Desktop stub for PlayGamesManager; Play Games is not available.
 */
class PlayGamesManager {
    fun isSignedIn(): Boolean = false
    fun signIn(onSuccess: () -> Unit, onError: (String) -> Unit) { onError("Play Games not available on Desktop") }
    fun signOut() {}
    fun showAchievements() {}
    fun showLeaderboards() {}
    fun checkSignInStatus(onSignInStatusChanged: (Boolean) -> Unit) { onSignInStatusChanged(false) }
    fun setAutoConnectEnabled(enabled: Boolean) {}
    fun unlockAchievement(achievementId: String) {}
    fun incrementAchievement(achievementId: String, steps: Int) {}
    fun setStepsAchievement(achievementId: String, steps: Int) {}
}
