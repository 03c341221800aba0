/*
 * Runs the launch checks on a subscription cache held in in-memory Properties, so no test writes
 * to persistent settings.
 */
package net.syveria.chris.zenvinex.licensing

import com.russhwolf.settings.PropertiesSettings
import net.syveria.chris.zenvinex.billing.SubscriptionRepository
import net.syveria.chris.zenvinex.network.SubscriptionCacheKeys
import net.syveria.chris.zenvinex.network.models.SubscriptionDetails
import net.syveria.chris.zenvinex.network.models.SubscriptionResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Properties

/** The launch checks of a stored subscription state: what stays trusted and what is dropped. */
class LicenceChecksTest {
    /**
     * Fixture for a paid account with duels and bot level 4 allowed.
     */
    private val premium = SubscriptionDetails(isActive = true, statusType = "PREMIUM", canPlayDuel = true, maxBotLevel = 4)

    @Test
    fun staleSubscriptionCacheIsDroppedAndFreshOneKept() {
        val settings = PropertiesSettings(Properties())
        val repository = SubscriptionRepository(settings)
        repository.saveSubscription(SubscriptionResponse(isActive = true))
        repository.saveDetails(premium)
        // A true return means cached state was dropped. It is false while the cache is fresh, true
        // once it is stale, and false again when nothing is left.
        assertFalse(SubscriptionManager.validateCachedUser(settings))
        assertEquals(premium, repository.getCachedDetails())

        // Six minutes later (TTL five): the cached premium state is removed, keys and all.
        settings.putLong(SubscriptionCacheKeys.DETAILS_TIMESTAMP, System.currentTimeMillis() - 6 * 60_000L)
        assertTrue(SubscriptionManager.validateCachedUser(settings))
        SubscriptionCacheKeys.ALL.forEach { assertFalse(it, settings.hasKey(it)) }
        assertFalse(SubscriptionManager.validateCachedUser(settings))
    }

    @Test
    fun freePeriodPastItsEndIsExpiredAndNoLongerTrusted() {
        val settings = PropertiesSettings(Properties())
        val repository = SubscriptionRepository(settings)
        val now = System.currentTimeMillis()
        // With no stored details there is no free period to expire.
        assertFalse(FreeGameCounter.isTrialExpired(settings, now))

        repository.saveDetails(SubscriptionDetails(isFreePeriod = true, freePeriodEnd = now + 60_000L))
        // The free period ends a minute after now, so it is still running and the details stay
        // cached.
        assertFalse(FreeGameCounter.isTrialExpired(settings, now))
        assertTrue(repository.getCachedDetails()!!.isFreePeriod)

        // Two minutes on, the end lies one minute in the past, so the trial is expired and the
        // check also removes the cached details.
        assertTrue(FreeGameCounter.isTrialExpired(settings, now + 120_000L))
        assertNull(repository.getCachedDetails())
    }
}
