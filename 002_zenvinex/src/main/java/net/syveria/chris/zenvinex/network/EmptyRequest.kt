package net.syveria.chris.zenvinex.network

import kotlinx.serialization.Serializable

/** Empty serializable request body. */
@Serializable
object EmptyRequest
