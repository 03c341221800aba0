/*
 * kotlinx.serialization model holding an invite URL together with its invitation identifier.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class InviteLinkResponse(
    val inviteUrl: String,
    val invitationId: String
)
