/*
 * Desktop billing manager where every operation reports that billing is unavailable: connect
 * returns false, product queries and restores return empty lists, a purchase returns a
 * BILLING_UNAVAILABLE error, and purchase updates stay at null.
 */
package net.syveria.chris.zenvinex.billing

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import net.syveria.chris.zenvinex.util.isDebugBuild

/**
 * Desktop stub for BillingManager
 * Billing not available on desktop - returns unavailable for all operations
 */
class BillingManager {

    /**
     * False tells callers that no connection exists; the message is printed only when
     * isDebugBuild() returns true.
     */
    suspend fun connect(): Boolean {
        if (isDebugBuild()) {
            println("[BillingManager] Desktop: Billing not available")
        }
        return false
    }


    /**
     * Never assigned in this class, so collectors of purchaseUpdates only ever see the initial
     * null.
     */
    private val _purchaseUpdates = MutableStateFlow<PurchaseResult?>(null)
    val purchaseUpdates: StateFlow<PurchaseResult?> = _purchaseUpdates

    suspend fun queryProductDetails(productIds: List<String>, productType: ProductType): List<ProductDetails> {
        if (isDebugBuild()) {
            println("[BillingManager] Desktop: Billing not available")
        }
        return emptyList()
    }

    /**
     * Fails without starting a purchase.
     */
    suspend fun launchPurchaseFlow(productId: String): PurchaseResult {
        return PurchaseResult.Error(
            code = PurchaseErrorCode.BILLING_UNAVAILABLE
        )
    }

    /**
     * No purchases can exist on desktop, so there is nothing to restore.
     */
    suspend fun restorePurchases(): List<Purchase> {
        return emptyList()
    }

    fun disconnect() {
        // Nothing to do
    }
}
