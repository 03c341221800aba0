package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

/**
 * Response model for duel notification endpoint
 */
@Serializable
data class DuelNotificationResponse(
    val message: String? = null,
    val sentCount: Int = 0,
)
