/*
 * Serializable pair of a friend id and a game type, both plain strings.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class ChallengeRequest(
    val friendId: String,
    val gameType: String
)
