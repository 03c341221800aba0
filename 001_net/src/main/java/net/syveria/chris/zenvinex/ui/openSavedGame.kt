/*
 * Resumes a saved game by fetching and caching its backend state, storing the returned session id
 * in shared state, and then navigating to the given screen.
 */
package net.syveria.chris.zenvinex.ui

import androidx.compose.runtime.MutableState

import net.syveria.chris.zenvinex.database.models.SavedGameSummary
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.ui.navigation.Navigator

// ── Reprendre une partie sauvegardée — charge le state depuis le backend ──
suspend fun openSavedGame(
    deps: AppDependencies,
    game: SavedGameSummary,
    nav: Navigator,
    screen: Screen,
    resumeSessionIdState: MutableState<String?>
) {
    // Unlike the duel path, this uses the summary's own session id.
    val sid = fetchAndSaveBackendCache(deps, game.gameId, game.sessionId)
    resumeSessionIdState.value = sid
    nav.goTo(screen)
}
