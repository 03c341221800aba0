/*
 * Bundles the optional fields a deep link may carry; DeepLinkBus.post holds one pending until
 * consume clears it.
 */
package net.syveria.chris.zenvinex.ui

data class DeepLinkParams(
    val notificationType: String? = null,
    val gameId: String? = null,
    val openScreen: String? = null,
    val gameType: String? = null,
    val opponentName: String? = null,
    val invitationId: String? = null,
    val opponentPhotoUrl: String? = null
)
