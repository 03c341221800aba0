/*
 * Fetches player levels from the API, caches and publishes them only on success, then asks the
 * subscription view model, when one is provided, to fetch its details.
 */
package net.syveria.chris.zenvinex.ui

import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.PlayerLevels

// Chargement complet des données (niveaux + abonnement)
suspend fun loadPlayerLevels(
    deps: net.syveria.chris.zenvinex.di.AppDependencies,
    subscriptionViewModel: net.syveria.chris.zenvinex.ui.viewmodel.SubscriptionViewModel?,
    playerLevels: androidx.compose.runtime.MutableState<PlayerLevels?>
) {
    // Charger les niveaux
    val result = deps.apiClient.getPlayerLevels()
    // On any non-success result the cache and the state keep their previous values; no error is
    // surfaced, and the subscription fetch still runs.
    if (result is ApiResult.Success) {
        deps.apiCacheManager.putLevels(result.data)
        playerLevels.value = result.data
    }
    
    // Charger les détails de l'abonnement
    subscriptionViewModel?.fetchSubscriptionDetails()
}
