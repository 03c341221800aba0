/*
 * Broadcasts accepted game invites through one process-wide shared flow. Callers pass the fields
 * to emitGameInviteAccepted, and subscribers collect gameInviteAccepted. With no replay, only
 * collectors already subscribed receive each event.
 */
package net.syveria.chris.zenvinex.notifications

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object InAppNotificationEvent {

    data class GameInviteAccepted(
        val gameId: String,
        val gameType: String,
        val friendName: String,
        val opponentPhotoUrl: String?,
    )

    /**
     * One extra buffer slot lets a non-suspending emit succeed while one event waits for a slow
     * collector.
     */
    private val _gameInviteAccepted = MutableSharedFlow<GameInviteAccepted>(
        extraBufferCapacity = 1
    )
    val gameInviteAccepted: SharedFlow<GameInviteAccepted> = _gameInviteAccepted.asSharedFlow()

    fun emitGameInviteAccepted(
        gameId: String,
        gameType: String,
        friendName: String,
        opponentPhotoUrl: String?,
    ) {
        /**
         * tryEmit does not suspend. If the buffer slot is already taken, it returns false and the
         * event is dropped, and that result is ignored here.
         */
        _gameInviteAccepted.tryEmit(
            GameInviteAccepted(gameId, gameType, friendName, opponentPhotoUrl)
        )
    }
}
