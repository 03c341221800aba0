/*
 * Defines a sealed set of connection and game events, so a `when` over a GameEvent can be
 * exhaustive without an else branch. Events with no payload are singleton objects. The others are
 * data classes that get generated equals, hashCode and copy.
 */
package net.syveria.chris.zenvinex.network.websocket

import net.syveria.chris.zenvinex.network.models.NetworkErrorKind

/**
 * Typed game events.
 */
sealed class GameEvent {
    data object Connected : GameEvent()
    data object Disconnected : GameEvent()
    data class Reconnecting(val attempt: Int, val remainingSeconds: Int) : GameEvent()
    data object Reconnected : GameEvent()
    /**
     * kind defaults to null, so an error can be raised with only a message.
     */
    data class ConnectionError(
        val message: String,
        val kind: NetworkErrorKind? = null
    ) : GameEvent()

    data class TurnChanged(val myTurn: Boolean, val turnNumber: Int) : GameEvent()
    data class OpponentRoll(val diceValues: IntArray, val keptDice: BooleanArray, val rollNumber: Int) : GameEvent()
    data class OpponentMove(val row: Int, val column: Int, val score: Int) : GameEvent()
    data class RollResult(val diceValues: IntArray, val rollNumber: Int, val keptDice: BooleanArray) : GameEvent()
    data object OpponentAbandoned : GameEvent()

    /**
     * A null winnerId lets a game end with no winner. scoreId may be left out.
     */
    data class GameEnd(
        val winnerId: String?,
        val player1Points: Float,
        val player2Points: Float,
        val scoreId: String? = null
    ) : GameEvent()

    data class TurnTimer(val remainingSeconds: Int, val totalSeconds: Int, val isMyTurn: Boolean) : GameEvent()
    data class TurnTimeout(val playerId: String, val timeoutCount: Int, val maxTimeouts: Int) : GameEvent()
    data class GameAbandoned(val reason: String, val inactiveHours: Int) : GameEvent()

    data class GamePaused(val pausedBy: String, val pausesRemaining: Int) : GameEvent()
    data class GameResumed(val remainingSeconds: Int) : GameEvent()
    data object ResumeRequested : GameEvent()
    data object ResumeDeclined : GameEvent()
    data class OpponentDisconnected(val recoveryTimeSeconds: Int, val deadline: String) : GameEvent()
    data object OpponentReconnected : GameEvent()
    data class CrashRecoveryExpired(val crashedPlayerId: String, val winnerId: String) : GameEvent()

    /**
     * gameState, currentTurn and cachedState may be null, and cachedState can be omitted. The four
     * arrays compare by reference, as noted above.
     */
    data class GameSync(
        val gameState: String?,
        val turnNumber: Int,
        val currentTurn: String?,
        val isMyTurn: Boolean,
        val myGridScores: IntArray,
        val opponentGridScores: IntArray,
        val diceValues: IntArray,
        val keptDice: BooleanArray,
        val rollCount: Int,
        val cachedState: String? = null
    ) : GameEvent()

    // Solo mode support
    data class SoloModeStarted(
        val loserEloChange: Int
    ) : GameEvent()

    data class OpponentForfeited(
        val opponentName: String,
        val canContinueSolo: Boolean
    ) : GameEvent()

    /**
     * playerId names the player the move was made for, alongside the row, column and score.
     */
    data class AutoMove(
        val playerId: String,
        val row: Int,
        val column: Int,
        val score: Int
    ) : GameEvent()
}
