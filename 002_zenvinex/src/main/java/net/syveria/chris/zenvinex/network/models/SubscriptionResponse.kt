/*
 * Serializable payload pairing an optional subscription, which defaults to null, with a required
 * active flag.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionResponse(
    val subscription: Subscription? = null,
    val isActive: Boolean
)
