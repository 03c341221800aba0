/*
 * Asks the game sync client to send a pause, changing no local state.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import net.syveria.chris.zenvinex.network.websocket.GameSyncClient

internal suspend fun sendDuelPause(
    client: GameSyncClient
) {
    client.sendPause()
}
