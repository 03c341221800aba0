package net.syveria.chris.zenvinex.config

/**
 * Configuration pour wxYam's Solo (v4.0.0).
 *
 * Fonctionnalités disponibles:
 * - Network: NON
 * - Authentification: NON
 * - Multijoueur: NON
 * - Leaderboard online: NON
 */
object SoloAppConfig : AppConfig {
    /**
     * All four flags are false, and AppConfigHolder returns this object until initialize is
     * called.
     */
    override val appName = "wxYam's Solo"
    override val version = "4.0.0"
    override val requiresNetwork = false
    override val hasAuthentication = false
    override val hasMultiplayer = false
    override val hasOnlineLeaderboard = false
}
