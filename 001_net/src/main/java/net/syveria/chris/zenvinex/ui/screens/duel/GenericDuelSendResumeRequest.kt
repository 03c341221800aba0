/*
 * Sends a resume request, then records it in the duel state.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import androidx.compose.runtime.MutableState
import net.syveria.chris.zenvinex.game.DuelGameEngine
import net.syveria.chris.zenvinex.network.websocket.GameSyncClient

internal suspend fun <M> sendDuelResumeRequest(
    client: GameSyncClient,
    engine: DuelGameEngine<M>,
    state: MutableState<M>
) {
    client.sendResumeRequest()
    // Runs only after sendResumeRequest returns, so a send that throws leaves the flag unset.
    state.value = engine.setResumeRequested(state.value, true)
}
