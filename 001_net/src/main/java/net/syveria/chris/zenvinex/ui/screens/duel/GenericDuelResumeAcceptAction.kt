/*
 * Sends a resume acceptance through the given client, with no local state change.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import net.syveria.chris.zenvinex.network.websocket.GameSyncClient

internal suspend fun sendResumeAccept(gameSyncClient: GameSyncClient) {
    gameSyncClient.sendResumeAccept()
}
