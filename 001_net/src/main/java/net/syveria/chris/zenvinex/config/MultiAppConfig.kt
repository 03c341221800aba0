package net.syveria.chris.zenvinex.config

/**
 * Configuration pour wxYam's Multijoueur (v2.0.0).
 *
 * Fonctionnalités disponibles:
 * - Network: OUI
 * - Authentification: OUI
 * - Multijoueur: OUI
 * - Leaderboard online: OUI
 */
object MultiAppConfig : AppConfig {
    /**
     * All four feature flags are true here, the reverse of SoloAppConfig.
     */
    override val appName = "wxYam's"
    override val version = "2.0.0"
    override val requiresNetwork = true
    override val hasAuthentication = true
    override val hasMultiplayer = true
    override val hasOnlineLeaderboard = true
}
