/*
 * Serializable heartbeat reply with two counts, each falling back to zero when missing from the
 * payload.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class HeartbeatResponse(
    val presentPlayersCount: Int = 0,
    val activeSearchersCount: Int = 0,
)
