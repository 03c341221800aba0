/*
 * Holds the current screen and a back stack as Compose state, so composables reading them update
 * whenever goTo, goBack or goHome runs.
 */
package net.syveria.chris.zenvinex.ui.navigation

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import net.syveria.chris.zenvinex.ui.Screen

/**
 * Navigateur maison par pile de retour.
 */
@Stable
class Navigator(depart: Screen = Screen.HOME) {

    var current: Screen by mutableStateOf(depart)
        private set

    var history: List<Screen> by mutableStateOf(emptyList())
        private set

    val canGoBack: Boolean get() = history.isNotEmpty()

    fun goTo(screen: Screen) {
        // Going to the screen already shown does nothing, so repeated calls never push duplicate
        // entries.
        if (screen == current) return
        history = history + current
        current = screen
    }

    fun goBack() {
        // On an empty stack this returns without change; canGoBack lets callers check first.
        val precedent = history.lastOrNull() ?: return
        current = precedent
        history = history.dropLast(1)
    }

    fun goHome() {
        history = emptyList()
        current = Screen.HOME
    }
}
