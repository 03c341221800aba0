/*
 * Holds one serializable game invitation between two players and derives status flags and a
 * display label from its raw string fields.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that omits a field still builds an object;
 * status starts as PENDING.
 */
@Serializable
data class GameInvitation(
    val id: String = "",
    val gameId: String? = null,
    val fromPlayerId: String = "",
    val fromPlayerName: String = "",
    val fromPlayerPhotoUrl: String? = null,
    val toPlayerId: String = "",
    val toPlayerName: String = "",
    val toPlayerPhotoUrl: String? = null,
    val gameCode: String? = null,
    val gameType: String = "zenvinex",
    val status: String = "PENDING",
    val createdAt: String = "",
    val expiresAt: String? = null
) {
    /** Aliases for the player names */
    val fromPlayerUsername: String get() = fromPlayerName
    val toPlayerUsername: String get() = toPlayerName

    /**
     * These checks match case-sensitively, so "pending" or any unlisted status leaves all four
     * flags false.
     */
    val isPending: Boolean get() = status == "PENDING"
    val isAccepted: Boolean get() = status == "ACCEPTED"
    val isDeclined: Boolean get() = status == "DECLINED"
    val isExpired: Boolean get() = status == "EXPIRED"
    /**
     * Matching ignores case, but any other value, including the default or an empty string, is
     * labelled "zenviNex".
     */
    val gameTypeLabel: String
        get() = when (gameType.lowercase()) {
            "classic" -> "Classic"
            "allerretour" -> "Aller-Retour"
            else -> "zenviNex"
        }
}
