/*
 * One purchase: its token, product id, PurchaseState and purchase time as a Long.
 */
package net.syveria.chris.zenvinex.billing

data class Purchase(
    val purchaseToken: String,
    val productId: String,
    val purchaseState: PurchaseState,
    val purchaseTime: Long
)
