/*
 * Serializable game id and acceptance flag; the selected game type is null unless it is sent.
 */
package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

@Serializable
data class ConfirmMatchPayload(
        val gameId: String,
        val accepted: Boolean,
        val selectedGameType: String? = null
)
