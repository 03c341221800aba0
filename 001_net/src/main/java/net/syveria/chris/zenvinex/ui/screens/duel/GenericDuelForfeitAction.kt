/*
 * Tries to send a forfeit, logging and swallowing any Exception it throws, then closes the client
 * whether or not sending succeeded.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import net.syveria.chris.zenvinex.network.websocket.GameSyncClient
import net.syveria.chris.zenvinex.util.Log

internal suspend fun sendForfeitAndClose(gameSyncClient: GameSyncClient, logTag: String) {
    try {
        gameSyncClient.sendForfeit()
    } catch (e: Exception) {
        Log.d(logTag, "Abandon non transmis: ${e.message}")
    }
    gameSyncClient.close()
}
