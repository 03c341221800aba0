package net.syveria.chris.zenvinex.config

/**
 * Configuration de l'application.
 * Définit le nom, la version et les fonctionnalités disponibles.
 */
interface AppConfig {
    /** Nom de l'application */
    val appName: String
    
    /** Version de l'application */
    val version: String
    
    /** L'application nécessite-t-elle une connexion réseau ? */
    val requiresNetwork: Boolean
    
    /** Support de l'authentification ? */
    val hasAuthentication: Boolean
    
    /** Support du mode multijoueur ? */
    val hasMultiplayer: Boolean
    
    /** Support du leaderboard online ? */
    val hasOnlineLeaderboard: Boolean
}
