@file:JvmName("AppConfigKt")

package net.syveria.chris.zenvinex.config

/**
 * Accès rapide à la configuration actuelle.
 * Utilisation: currentAppConfig.hasMultiplayer
 */
val currentAppConfig: AppConfig get() = AppConfigHolder.config
