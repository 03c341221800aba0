/*
 * Reasons for failure that PurchaseResult.Error can optionally carry.
 */
package net.syveria.chris.zenvinex.billing

enum class PurchaseErrorCode {
    BILLING_UNAVAILABLE,
    PRODUCT_UNKNOWN,
    PRODUCT_UNAVAILABLE,
    NO_OFFER,
    PURCHASE_FAILED
}
