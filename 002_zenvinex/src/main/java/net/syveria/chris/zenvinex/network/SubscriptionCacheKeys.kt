package net.syveria.chris.zenvinex.network

/**
 * Clés de cache pour les données d'abonnement.
 */
object SubscriptionCacheKeys {
    /** Données et timestamp du statut d'abonnement */
    const val SUBSCRIPTION = "subscription_cache"
    const val SUBSCRIPTION_TIMESTAMP = "subscription_cache_timestamp"

    /** Détails d'abonnement et leur timestamp */
    const val DETAILS = "subscription_details_cache"
    /**
     * ALL lists data and timestamp keys alike. A key added here but not to ALL is missing from it.
     */
    const val DETAILS_TIMESTAMP = "subscription_details_cache_timestamp"

    /** Toutes les clés de cache */
    val ALL = listOf(SUBSCRIPTION, SUBSCRIPTION_TIMESTAMP, DETAILS, DETAILS_TIMESTAMP)
}
