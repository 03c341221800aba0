/*
 * Serializable key and count pair; missing fields decode as an empty key and zero.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class AdminCount(val key: String = "", val count: Int = 0)
