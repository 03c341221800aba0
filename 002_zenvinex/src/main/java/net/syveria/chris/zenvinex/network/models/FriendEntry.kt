/*
 * Holds one friend record for kotlinx serialization; every property has a default, so decoding
 * still succeeds when a key is absent.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FriendEntry(
    val id: String = "",
    val playerId: String = "",
    @SerialName("playerName")
    val playerName: String = "Unknown",
    val status: String = "ACCEPTED",
    val isIncoming: Boolean = false
)
