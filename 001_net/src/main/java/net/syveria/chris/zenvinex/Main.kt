/*
 * Starts the desktop app. It picks the solo or multi configuration from a "--solo" argument, sets
 * the API environment, and wires dependencies with the desktop Google sign-in provider. Only then
 * does it open a 1024 by 768 Compose window that shows App, titled to match the mode.
 * Configuration and dependencies are all set before the window is built.
 */
package net.syveria.chris.zenvinex

import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState

import net.syveria.chris.zenvinex.auth.GoogleAuthProviderDesktop
import net.syveria.chris.zenvinex.config.AppConfigHolder
import net.syveria.chris.zenvinex.config.MultiAppConfig
import net.syveria.chris.zenvinex.config.SoloAppConfig
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.ApiConfig
import net.syveria.chris.zenvinex.ui.App

fun main(args: Array<String>) {
    val isSolo = args.contains("--solo")
    
    AppConfigHolder.initialize(
        if (isSolo) SoloAppConfig
        else MultiAppConfig
    )

    // Entorno de producción según la propiedad del sistema "zenvinex.production".
    val isProduction = System.getProperty("zenvinex.production")?.toBoolean() ?: false
    ApiConfig.setEnvironment(isProduction)
    
    AppDependencies.initialize(GoogleAuthProviderDesktop())

    val title = if (isSolo) "wxYam's Solo" else "wxYam's"

    application {
        val windowState = rememberWindowState(
            width = 1024.dp,
            height = 768.dp,
        )
        Window(
            onCloseRequest = remember(this) { this::exitApplication },
            title = title,
            state = windowState,
        ) {
            App()
        }
    }
}
