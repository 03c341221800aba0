/*
 * Immutable snapshot of the subscription screen: loading and purchasing flags, an error text,
 * server subscription data, store products keyed by string, and the last purchase result.
 */
package net.syveria.chris.zenvinex.ui.viewmodel

import net.syveria.chris.zenvinex.billing.ProductDetails
import net.syveria.chris.zenvinex.billing.PurchaseResult
import net.syveria.chris.zenvinex.network.models.SubscriptionDetails
import net.syveria.chris.zenvinex.network.models.SubscriptionResponse

data class SubscriptionScreenState(
    val isLoading: Boolean = false,
    val isPurchasing: Boolean = false,
    val error: String? = null,
    val subscription: SubscriptionResponse? = null,
    val details: SubscriptionDetails? = null,
    val products: Map<String, ProductDetails> = emptyMap(),
    val purchaseResult: PurchaseResult? = null,
)
