/*
 * Feeds purchase results into a SubscriptionViewModel's state, clearing the purchasing flag and
 * passing successful purchases on for verification.
 */
package net.syveria.chris.zenvinex.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import net.syveria.chris.zenvinex.billing.PurchaseResult

/**
 * Collecteur du flow purchaseResult.
 */
internal class PurchaseCollector(
    private val viewModel: SubscriptionViewModel,
) : FlowCollector<PurchaseResult?> {
    override suspend fun emit(result: PurchaseResult?) {
        // Null emissions are ignored and leave the state untouched.
        if (result != null) {
            viewModel._state.value = viewModel._state.value.copy(
                isPurchasing = false,
                purchaseResult = result,
            )
            // The state is updated before verifyPurchase runs.
            if (result is PurchaseResult.Success) {
                viewModel.verifyPurchase(result.purchase)
            }
        }
    }
}
