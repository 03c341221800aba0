/*
 * Passes a resume decline to the game sync client and does nothing else.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import net.syveria.chris.zenvinex.network.websocket.GameSyncClient

private suspend fun sendResumeDecline(gameSyncClient: GameSyncClient) {
    gameSyncClient.sendResumeDecline()
}
