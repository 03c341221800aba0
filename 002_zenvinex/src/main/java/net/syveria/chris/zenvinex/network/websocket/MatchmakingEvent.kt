/*
 * Defines a closed set of matchmaking events as a sealed hierarchy, so a `when` over
 * MatchmakingEvent can cover every case without an else branch; singleton objects mark plain
 * states and data classes carry match details.
 */
package net.syveria.chris.zenvinex.network.websocket

import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

sealed class MatchmakingEvent {
    data object Connected : MatchmakingEvent()
    data object Disconnected : MatchmakingEvent()
    data object Searching : MatchmakingEvent()
    /**
     * Unlike GameTypeChosen, this event also carries the selectable game types and whether this
     * player is the one who picks.
     */
    data class MatchFound(
        val gameId: String,
        val opponentName: String,
        val opponentElo: Int,
        val opponentPhotoUrl: String?,
        val youStart: Boolean,
        val gameType: String,
        val availableGameTypes: List<String>,
        val isChooser: Boolean,
    ) : MatchmakingEvent()
    data class GameTypeChosen(
        val gameId: String,
        val opponentName: String,
        val opponentElo: Int,
        val opponentPhotoUrl: String?,
        val youStart: Boolean,
        val gameType: String,
    ) : MatchmakingEvent()
    data class RejoinProposal(
        val gameId: String,
        val opponentName: String,
        val gameType: String,
        val recoverySecondsRemaining: Int,
    ) : MatchmakingEvent()
    data class MatchConfirmed(
        val gameId: String,
    ) : MatchmakingEvent()
    /**
     * kind defaults to null, so an error can be created from a message alone.
     */
    data class Error(
        val message: String,
        val kind: NetworkErrorKind? = null,
    ) : MatchmakingEvent()
}
