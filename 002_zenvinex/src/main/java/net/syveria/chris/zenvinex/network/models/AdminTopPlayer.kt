package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

/**
 * One row of the admin statistics' top players; every field defaults so a partial row decodes.
 */
@Serializable
data class AdminTopPlayer(
    val playerId: String = "",
    val username: String = "",
    val gamesPlayed: Int = 0,
)
