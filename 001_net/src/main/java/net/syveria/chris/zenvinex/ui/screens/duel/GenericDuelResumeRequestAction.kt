/*
 * Sends a resume request, then marks it as requested in the state held by the shared delegate; if
 * sending throws, the state stays unmarked.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import androidx.compose.runtime.MutableState
import net.syveria.chris.zenvinex.game.DuelGameEngine
import net.syveria.chris.zenvinex.network.websocket.GameSyncClient

internal suspend fun <S> sendResumeRequestAndMark(
    gameSyncClient: GameSyncClient,
    engine: DuelGameEngine<S>,
    stateDelegate: MutableState<S>,
) {
    gameSyncClient.sendResumeRequest()
    stateDelegate.value = engine.setResumeRequested(currentState(stateDelegate), true)
}
