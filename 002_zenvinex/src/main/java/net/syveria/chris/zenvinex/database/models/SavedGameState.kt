package net.syveria.chris.zenvinex.database.models

import kotlin.time.Clock
import kotlinx.serialization.Serializable

/**
 * Complete game state that can be serialized/deserialized.
 * This captures the information needed to restore a game to its state.
 */
@Serializable
data class SavedGameState(
    // Metadata
    val sessionId: String,  // Unique identifier
    val gameType: SavedGameType,
    val gameMode: SavedGameMode,
    val createdAt: Long,  // epochMilliseconds when game started
    val updatedAt: Long = Clock.System.now().toEpochMilliseconds(),  // epochMilliseconds when last saved

    // Core game state
    val totalMoves: Int,
    val currentMove: Int,
    val playerId: String = "",
    val opponentPlayerId: String = "",  // Opponent's player ID

    // Dice state
    val diceValues: List<Int>,  // 6 dice values
    val keptDice: List<Boolean>,  // Which dice are kept
    val rollCount: Int,  // Number of rolls in current turn

    // Scorecard state
    val playerScores: List<Int>,  // All score cells (filled and unfilled)
    val playerJouee: List<Int>,  // Played state per cell
    val playerJouable: List<Int>,  // Playable state per cell
    val previewScore: Int,

    // Column/line tracking
    val colDes: Int = 0,
    val colMon: Int = 0,
    val annBlock: Boolean = false,
    val cellAnn: Int = -1,
    val colDesRow: Int = 0,
    val colMonRow: Int = 0,
    val colDesLeft: Boolean = true,
    val colMonLeft: Boolean = true,

    // Opponent state (only for duel modes)
    val opponentName: String = "",
    val opponentScores: List<Int> = emptyList(),
    val opponentJouee: List<Int> = emptyList(),
    val opponentJouable: List<Int> = emptyList(),
    val opponentMoveCount: Int = 0,
    val isMyTurn: Boolean = true,

    // Multiplayer metadata
    val gameId: String = "",
    val botDifficulty: String = "",
    val turnNumber: Int = 1,  // For multiplayer turn tracking
    val currentTurn: String = "",

    // Opponent's turn state
    val opponentDiceValues: List<Int> = emptyList(),  // Opponent's current dice
    val opponentKeptDice: List<Boolean> = emptyList(),  // Which opponent dice they kept
    val opponentRollCount: Int = 0,  // Number of opponent rolls in progress
    val opponentColDes: Int = 0,  // Opponent's column tracking
    val opponentColMon: Int = 0,
    val opponentColDesRow: Int = 0,
    val opponentColMonRow: Int = 0,
    val opponentColDesLeft: Boolean = true,
    val opponentColMonLeft: Boolean = true,

    // Solo games: the move indices placed so far, sent as the history with the final score
    val moveHistory: List<Int> = emptyList(),
) {
    companion object {
        /**
         * Create a new game state from initial game values.
         */
        fun createNew(
            sessionId: String,
            gameType: SavedGameType,
            gameMode: SavedGameMode,
            playerId: String = "",
            opponentPlayerId: String = "",
            opponentName: String = "",
            botDifficulty: String = "",
            gameId: String = "",
        ): SavedGameState {
            // One timestamp is read and used for both createdAt and updatedAt, so a new state has
            // them equal. Letting updatedAt use its own default would read the clock a second
            // time.
            val now = Clock.System.now().toEpochMilliseconds()
            // Each pair is totalMoves to arraySize. The scorecard size depends only on the game
            // type, while a duel doubles the move count because both players share the game, e.g.
            // ZENVINEX gives 70 moves on 120 cells solo and 140 moves on 120 cells per player in a
            // duel.
            val (totalMoves, arraySize) = when (gameType) {
                SavedGameType.ZENVINEX -> if (gameMode == SavedGameMode.SOLO) 70 to 120 else 140 to 120
                SavedGameType.CLASSIC -> if (gameMode == SavedGameMode.SOLO) 14 to 20 else 28 to 20
                SavedGameType.ALLER_RETOUR -> if (gameMode == SavedGameMode.SOLO) 42 to 36 else 84 to 36
            }

            // Every mode other than SOLO counts as a duel. Only duels get sized opponent lists;
            // solo leaves them empty, the same as the defaults.
            val isDuel = gameMode != SavedGameMode.SOLO

            // A fresh card has every cell unplayed (Jouee 0) and playable (Jouable 1), with 6 dice
            // at 0. currentMove starts at 1 and rollCount at 0. The column tracking fields keep
            // their defaults.
            return SavedGameState(
                sessionId = sessionId,
                gameType = gameType,
                gameMode = gameMode,
                createdAt = now,
                updatedAt = now,

                // Core state
                totalMoves = totalMoves,
                currentMove = 1,
                playerId = playerId,
                opponentPlayerId = opponentPlayerId,

                // Dice state
                diceValues = MutableList(6) { 0 },
                keptDice = MutableList(6) { false },
                rollCount = 0,

                // Scorecard
                playerScores = MutableList(arraySize) { 0 },
                playerJouee = MutableList(arraySize) { 0 },
                playerJouable = MutableList(arraySize) { 1 },
                previewScore = 0,

                // Opponent (if duel)
                opponentName = opponentName,
                opponentScores = if (isDuel) MutableList(arraySize) { 0 } else emptyList(),
                opponentJouee = if (isDuel) MutableList(arraySize) { 0 } else emptyList(),
                opponentJouable = if (isDuel) MutableList(arraySize) { 1 } else emptyList(),

                // Metadata
                gameId = gameId,
                botDifficulty = botDifficulty,

                // Opponent's turn state (initialize empty)
                opponentDiceValues = if (isDuel) MutableList(6) { 0 } else emptyList(),
                opponentKeptDice = if (isDuel) MutableList(6) { false } else emptyList(),
            )
        }
    }
}
