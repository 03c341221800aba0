/*
 * Keeps the subscription screen's state in one StateFlow. It starts from the repository's cache,
 * and store products, purchases and server answers are then copied into it. Store products are
 * loaded once at creation, and purchase results are handed to PurchaseCollector. Restored
 * purchases go through verifyPurchase, whose server answer is cached and shown before a full
 * refresh by fetchSubscriptionDetails. Every update copies the current value, so fields set by
 * another step stay as they are.
 */
package net.syveria.chris.zenvinex.ui.viewmodel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import net.syveria.chris.zenvinex.billing.BillingManager
import net.syveria.chris.zenvinex.billing.BillingProducts
import net.syveria.chris.zenvinex.billing.ProductType
import net.syveria.chris.zenvinex.billing.Purchase
import net.syveria.chris.zenvinex.billing.SubscriptionRepository
import net.syveria.chris.zenvinex.network.ApiClient
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.ui.localized

/**
 * État d'abonnement du joueur : droits lus sur le serveur (mis en cache dans [repository]),
 * produits et achats via [billingManager]. Seule la réponse du serveur accorde un droit.
 */
class SubscriptionViewModel(
    private val apiClient: ApiClient,
    private val billingManager: BillingManager,
    private val repository: SubscriptionRepository,
) : PlatformViewModel() {
    /** Starts from the cache, which only holds entries still within its TTL. */
    internal val _state = MutableStateFlow(
        SubscriptionScreenState(
            subscription = repository.getCachedSubscription(),
            details = repository.getCachedDetails(),
        )
    )
    val state: StateFlow<SubscriptionScreenState> = _state.asStateFlow()

    init {
        // Each job gets its own coroutine, so loading products does not wait on the
        // purchase-update collection.
        vmScope.launch { billingManager.purchaseUpdates.collect(PurchaseCollector(this@SubscriptionViewModel)) }
        vmScope.launch { loadProducts() }
    }

    private suspend fun loadProducts() {
        // If the store connection fails, products are left as they were and nothing is reported.
        if (!billingManager.connect()) return
        // Subscriptions and one-off products are queried in turn and joined. associateBy keeps the
        // last entry for a repeated productId, so an in-app product would replace a subscription
        // with the same id.
        val products = billingManager.queryProductDetails(BillingProducts.SUBSCRIPTIONS, ProductType.SUBS) +
            billingManager.queryProductDetails(BillingProducts.IN_APP_PRODUCTS, ProductType.INAPP)
        _state.value = _state.value.copy(products = products.associateBy { it.productId })
    }

    /** Reads the subscription and its details from the server; a failure keeps what is shown. */
    suspend fun fetchSubscriptionDetails() {
        // The two server calls run one after the other. A failed call leaves its field and its
        // cache untouched, and isLoading is cleared only after both have run.
        _state.value = _state.value.copy(isLoading = true)
        val details = apiClient.getSubscriptionDetails()
        if (details is ApiResult.Success) {
            repository.saveDetails(details.data)
            _state.value = _state.value.copy(details = details.data)
        }
        val subscription = apiClient.getSubscription()
        if (subscription is ApiResult.Success) {
            repository.saveSubscription(subscription.data)
            _state.value = _state.value.copy(subscription = subscription.data)
        }
        _state.value = _state.value.copy(isLoading = false)
    }

    fun purchaseProduct(productId: String) {
        // This is set before launching, so the screen shows the purchase as started and drops any
        // old error at once, before the store flow opens.
        _state.value = _state.value.copy(isPurchasing = true, error = null)
        vmScope.launch { PurchaseCollector(this@SubscriptionViewModel).emit(billingManager.launchPurchaseFlow(productId)) }
    }

    fun restorePurchases() {
        // Purchases are verified one at a time, and each success triggers its own full refresh.
        vmScope.launch { billingManager.restorePurchases().forEach { verifyPurchase(it) } }
    }

    /** Sends a store purchase to the server, which alone decides the entitlement. */
    suspend fun verifyPurchase(purchase: Purchase) {
        when (val result = apiClient.verifyPurchase(purchase.purchaseToken, purchase.productId)) {
            is ApiResult.Success -> {
                repository.saveSubscription(result.data)
                _state.value = _state.value.copy(subscription = result.data)
                // This also refetches the subscription just stored, so the server's latest view is
                // what stays shown.
                fetchSubscriptionDetails()
            }
            is ApiResult.Error -> _state.value = _state.value.copy(error = result.localized())
        }
    }

    fun clearError() {
        _state.value = _state.value.copy(error = null)
    }

    fun clearPurchaseResult() {
        _state.value = _state.value.copy(purchaseResult = null)
    }

    fun resetOnLogout() {
        repository.clearCache()
        // The store's product list is not tied to the account, so it survives logout while every
        // other field returns to its default.
        _state.value = SubscriptionScreenState(products = _state.value.products)
    }
}
