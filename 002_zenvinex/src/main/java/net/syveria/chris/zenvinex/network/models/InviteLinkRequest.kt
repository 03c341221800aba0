/*
 * Serializable invite-link body whose game type string has no default, so decoding requires it.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class InviteLinkRequest(
    val gameType: String,
)
