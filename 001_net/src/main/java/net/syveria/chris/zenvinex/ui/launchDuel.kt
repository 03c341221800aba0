/*
 * Prepares the shared state for a duel, then navigates to the duel screen that matches the game
 * type.
 */
package net.syveria.chris.zenvinex.ui

import androidx.compose.runtime.MutableState

import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.ui.navigation.Navigator

suspend fun launchDuel(
    deps: AppDependencies,
    gameId: String,
    opponentName: String,
    gameType: String,
    nav: Navigator,
    resumeSessionIdState: MutableState<String?>,
    pendingDuelInfoState: MutableState<DuelInfo?>
) {
    // The game id is passed in both id positions of the cache fetch.
    val sid = fetchAndSaveBackendCache(deps, gameId, gameId)
    resumeSessionIdState.value = sid
    pendingDuelInfoState.value = DuelInfo(gameId, opponentName, true, gameType, backendType = "DUEL")
    // Both states are set before navigating, so they are already in place when the duel screen
    // opens.
    nav.goTo(duelScreenFor(gameType))
}
