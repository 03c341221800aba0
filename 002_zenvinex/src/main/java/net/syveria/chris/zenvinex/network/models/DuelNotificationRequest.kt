/*
 * Serializable request body listing, as plain strings, the game types for duel notifications.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class DuelNotificationRequest(
    val gameTypes: List<String>
)
