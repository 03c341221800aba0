/*
 * Acts as a Compose dispose callback that closes the shared game sync client, if one is present,
 * unless the shared forfeit flag reports a forfeit still being sent.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import net.syveria.chris.zenvinex.network.websocket.GameSyncClient

internal class ClientCloseOnDispose(
    private val gameSyncClient: GameSyncClient?,
    private val forfeitInFlightDelegate: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        if (!isForfeitInFlight(forfeitInFlightDelegate)) {
            gameSyncClient?.close()
        }
    }
}
