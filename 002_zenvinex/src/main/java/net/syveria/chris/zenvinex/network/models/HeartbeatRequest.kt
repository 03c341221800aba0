/*
 * Serializable heartbeat body holding a single Boolean foreground flag.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class HeartbeatRequest(
    val inForeground: Boolean,
)
