package net.syveria.chris.zenvinex.licensing

import com.russhwolf.settings.Settings
import net.syveria.chris.zenvinex.billing.SubscriptionRepository
import net.syveria.chris.zenvinex.network.SubscriptionCacheKeys

/**
 * Contrôle au lancement de l'abonnement mis en cache sur cet appareil.
 */
object SubscriptionManager {
    /**
     * A cached subscription or details entry that the repository no longer accepts (past its TTL or
     * unreadable) is removed with the whole cache, so only a fresh answer from the server can grant
     * access again. Returns true when that happened.
     */
    fun validateCachedUser(settings: Settings = Settings()): Boolean {
        val repository = SubscriptionRepository(settings)
        val staleSubscription = settings.hasKey(SubscriptionCacheKeys.SUBSCRIPTION) &&
            repository.getCachedSubscription() == null
        val staleDetails = settings.hasKey(SubscriptionCacheKeys.DETAILS) &&
            repository.getCachedDetails() == null
        if (!staleSubscription && !staleDetails) return false
        repository.clearCache()
        return true
    }
}
