/*
 * Serializable body with a required purchase token and product id; platform is "android" unless
 * the caller passes another value.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class VerifyPurchaseRequest(
    val purchaseToken: String,
    val productId: String,
    val platform: String = "android"
)
