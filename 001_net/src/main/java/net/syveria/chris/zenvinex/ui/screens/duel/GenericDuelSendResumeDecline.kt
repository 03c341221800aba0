/*
 * Sends a resume decline through the sync client, changing no local state.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import net.syveria.chris.zenvinex.network.websocket.GameSyncClient

internal suspend fun sendDuelResumeDecline(
    client: GameSyncClient
) {
    client.sendResumeDecline()
}
