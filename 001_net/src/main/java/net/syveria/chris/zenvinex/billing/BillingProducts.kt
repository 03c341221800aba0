/*
 * Store product IDs, grouped into subscriptions and one-time purchases.
 */
package net.syveria.chris.zenvinex.billing

/**
 * Store product IDs
 */
object BillingProducts {
    // Subscriptions
    const val MONTHLY = "zenvinex_multi_monthly"
    const val YEARLY = "zenvinex_multi_yearly"
    const val FOUNDER_YEARLY = "zenvinex_founder_yearly"

    // One-time purchases (in-app products)
    const val FOUNDER_LIFETIME = "zenvinex_founder_lifetime"
    const val LIFETIME = "zenvinex_lifetime"

    val SUBSCRIPTIONS = listOf(MONTHLY, YEARLY, FOUNDER_YEARLY)
    val IN_APP_PRODUCTS = listOf(FOUNDER_LIFETIME, LIFETIME)
    /**
     * Subscription IDs come first, then in-app IDs, giving five entries in total.
     */
    val ALL_PRODUCTS = SUBSCRIPTIONS + IN_APP_PRODUCTS
}
