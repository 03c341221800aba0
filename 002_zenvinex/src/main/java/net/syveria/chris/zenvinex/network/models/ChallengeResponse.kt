/*
 * Holds a challenge reply; invitation, game and message each default to null when absent.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class ChallengeResponse(
    val invitation: GameInvitation? = null,
    val game: Game? = null,
    val message: String? = null
)
