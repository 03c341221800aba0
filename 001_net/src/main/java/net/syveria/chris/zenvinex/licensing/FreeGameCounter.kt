package net.syveria.chris.zenvinex.licensing

import com.russhwolf.settings.Settings
import kotlin.time.Clock
import net.syveria.chris.zenvinex.billing.SubscriptionRepository
import net.syveria.chris.zenvinex.network.SubscriptionCacheKeys

/**
 * Période d'essai gratuite, d'après les détails d'abonnement mis en cache.
 */
object FreeGameCounter {
    /**
     * True when the cached details carry a free-period end (epoch ms) that has passed. Cached details
     * that still say the free period is on are then removed, so the freemium gates wait for the
     * server's details instead of trusting them. No cached details give false.
     */
    fun isTrialExpired(
        settings: Settings = Settings(),
        now: Long = Clock.System.now().toEpochMilliseconds(),
    ): Boolean {
        val details = SubscriptionRepository(settings).getCachedDetails() ?: return false
        if (details.freePeriodEnd <= 0L || now < details.freePeriodEnd) return false
        if (details.isFreePeriod) {
            settings.remove(SubscriptionCacheKeys.DETAILS)
            settings.remove(SubscriptionCacheKeys.DETAILS_TIMESTAMP)
        }
        return true
    }
}
