package net.syveria.chris.zenvinex.config

/**
 * Singleton pour accéder à la configuration depuis n'importe où dans le code.
 * Par défaut utilise SoloAppConfig, mais peut être initialisé avec une autre configuration.
 */
object AppConfigHolder {
    /**
     * Until initialize runs, every reader gets SoloAppConfig, so reads made before a late call
     * keep the solo settings.
     */
    private var _config: AppConfig = SoloAppConfig

    val config: AppConfig get() = _config

    /**
     * Initialise la configuration de l'application.
     * Doit être appelé AVANT toute utilisation de AppConfigHolder.config
     */
    fun initialize(config: AppConfig) {
        _config = config
    }
}
