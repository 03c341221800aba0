package net.syveria.chris.zenvinex.network.websocket

import kotlinx.serialization.Serializable

/**
 * Full state payload for a game sync message.
 */
@Serializable
data class GameSyncPayload(
    val game: GameData? = null,
    val remainingSeconds: Int = 0,
    val isMyTurn: Boolean = false,
    val myTimeouts: Int = 0,
    val opponentTimeouts: Int = 0,

    val myGridScores: List<Int> = emptyList(),
    val opponentGridScores: List<Int> = emptyList(),
    val diceValues: List<Int> = emptyList(),
    val keptDice: List<Boolean> = emptyList(),
    val rollCount: Int = 0,
    val cachedState: String? = null,
) {
    // ========== Convenience Accessors ==========
    // These delegate to the game data object.

    val turnNumber: Int get() = game?.turnNumber ?: 0
    /**
     * Null when the payload has no game; unlike turnNumber, no fallback value is substituted.
     */
    val currentTurn: String? get() = game?.currentTurn
    /**
     * Reads the game's status field under a different name; also null without a game.
     */
    val gameState: String? get() = game?.status
}
