/*
 * Serializable subscription summary; fields missing from input decode to zero or an empty
 * AdminCount list.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class AdminSubscriptions(
    val active: Int = 0,
    val byPlan: List<AdminCount> = emptyList(),
    val expiring30: Int = 0,
)
