package net.syveria.chris.zenvinex.ui

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

import net.syveria.chris.zenvinex.network.models.PlayerLevels

/**
 * Bridges a levels flow into Compose state, so the last non-null levels persist across emissions.
 */
class PlayerLevelsCollector(
    private val playerLevelsState: MutableState<PlayerLevels?>
) : FlowCollector<PlayerLevels?> {
    override suspend fun emit(value: PlayerLevels?) {
        // Les valeurs nulles ne remplacent pas les niveaux déjà connus
        if (value != null) playerLevelsState.value = value
    }
}
