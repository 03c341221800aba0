/*
 * Serializable cohort retention figures; any field missing from decoded input takes its zero
 * default.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class AdminRetention(
    val cohortSize: Int = 0,
    val d1: Double = 0.0,
    val d7: Double = 0.0,
    val d30: Double = 0.0,
)
