/*
 * Carries the details of a found match as a kotlinx.serialization data type.
 */
package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

/**
 * When decoding, fields with defaults may be absent: a payload lacking opponentElo gets 1000, and
 * one lacking timeoutSeconds gets 65.
 */
@Serializable
data class MatchFoundPayload(
    val gameId: String,
    val opponentId: String,
    val opponentName: String,
    val opponentElo: Int = 1000,
    val opponentPhotoUrl: String? = null,
    val youStart: Boolean,
    val timeoutSeconds: Int = 65,
    val gameType: String? = null,
    val availableGameTypes: List<String> = emptyList(),
    val isChooser: Boolean = false
)
