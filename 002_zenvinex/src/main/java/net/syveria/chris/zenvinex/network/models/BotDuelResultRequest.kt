/*
 * Serializable record of a game type, an integer bot level and a win flag.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class BotDuelResultRequest(
    val gameType: String,
    val botLevel: Int,
    val isWin: Boolean
)
