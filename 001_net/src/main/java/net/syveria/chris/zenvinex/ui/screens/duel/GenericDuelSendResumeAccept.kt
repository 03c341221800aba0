/*
 * Sends a resume acceptance through the sync client, changing no local state.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import net.syveria.chris.zenvinex.network.websocket.GameSyncClient

internal suspend fun sendDuelResumeAccept(
    client: GameSyncClient
) {
    client.sendResumeAccept()
}
