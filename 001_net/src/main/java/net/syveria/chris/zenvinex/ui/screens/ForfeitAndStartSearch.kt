/*
 * Forfeits the game through the API client, then resets the forfeiting flag and duel check and
 * starts a new lobby search.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.runtime.MutableState
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.Game
import net.syveria.chris.zenvinex.ui.viewmodel.LobbyViewModel

internal suspend fun forfeitAndStartSearch(
    deps: AppDependencies,
    game: Game,
    viewModel: LobbyViewModel,
    isForfeitingDuel: MutableState<Boolean>,
    activeDuelCheck: MutableState<ActiveDuelCheck>
) {
    deps.apiClient.forfeitGame(game.id)
    // Reached only after forfeitGame returns; if it throws, neither state resets and no search
    // starts.
    isForfeitingDuel.value = false
    activeDuelCheck.value = ActiveDuelCheck.NoDuel
    viewModel.startSearch()
}
