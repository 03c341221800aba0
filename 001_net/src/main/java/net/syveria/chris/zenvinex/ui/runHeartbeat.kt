package net.syveria.chris.zenvinex.ui

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.Player

/**
 * Envoie la présence joueur au backend toutes les minutes si un joueur est connecté,
 * jusqu'à l'annulation de la coroutine.
 */
suspend fun runHeartbeat(deps: AppDependencies?, currentPlayerState: MutableState<Player?>) {
    // The player is checked only once; after that the loop ends only when the coroutine is
    // cancelled.
    if (currentPlayerState.value == null || deps == null) return
    while (true) {
        deps.apiClient.sendHeartbeat(true)
        delay(60_000L)
    }
}
