/*
 * Asks the sync client to roll, passing the player's kept dice and current dice from the common
 * duel data.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import net.syveria.chris.zenvinex.game.DuelCommonData
import net.syveria.chris.zenvinex.network.websocket.GameSyncClient

internal suspend fun sendRollRequest(
    gameSyncClient: GameSyncClient,
    common: DuelCommonData
) {
    gameSyncClient.sendRollRequest(common.playerKeptDice, common.playerDice)
}
