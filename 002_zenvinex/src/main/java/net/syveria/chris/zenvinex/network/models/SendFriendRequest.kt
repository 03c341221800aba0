/*
 * Serializable payload naming the player a friend request targets; toPlayerId has no default.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class SendFriendRequest(
    val toPlayerId: String
)
