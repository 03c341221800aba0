/*
 * Holds one player's subscription record as kotlinx serializable data; type, purchase token and
 * auto-renew fall back to defaults.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

/**
 * Status and dates stay plain strings, with no parsing or checks.
 */
@Serializable
data class Subscription(
    val id: String,
    val playerId: String,
    val plan: String,
    val subscriptionType: String = "STANDARD",
    val status: String,
    val googlePurchaseToken: String? = null,
    val startDate: String,
    val endDate: String,
    val autoRenew: Boolean = true,
    val createdAt: String,
)
