/*
 * kotlinx.serialization model with a single code string, serialized under the key "code".
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class JoinGameRequest(
    val code: String
)
