package net.syveria.chris.zenvinex.ui.game

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.SaveGameStateRequest
import net.syveria.chris.zenvinex.ui.screens.AllerRetourGameScreenState
import net.syveria.chris.zenvinex.ui.screens.ClassicGameScreenState
import net.syveria.chris.zenvinex.ui.screens.GameScreenState
import net.syveria.chris.zenvinex.util.isDebugBuild

/**
 * Helper object for syncing game state to the server.
 * Centralizes the sync logic for all game modes (ZenviNex, Classic, AllerRetour).
 */
object GameStateSyncHelper {

    /**
     * Scans column 2 downward through PLAYABLE_ROWS and encodes the first unplayed cell as col +
     * row * 6, so row 5 gives 2 + 30 = 32.
     */
    internal fun calculateColDes(playedCells: Set<Pair<Int, Int>>): Int {
        val col = 2
        for (row in GameEngine.PLAYABLE_ROWS) {
            // Position encoded as col + row * 6
            if (!playedCells.contains(Pair(row, col))) return col + row * 6
        }
        // Returned only when every playable row in column 2 is already in playedCells.
        return 92 // all played
    }

    internal fun calculateColMon(playedCells: Set<Pair<Int, Int>>): Int {
        val col = 3
        // Column 3 is scanned in reverse, so this finds the last unplayed playable row rather than
        // the first.
        for (row in GameEngine.PLAYABLE_ROWS.reversed()) {
            if (!playedCells.contains(Pair(row, col))) return col + row * 6
        }
        // Returned only when every playable row in column 3 is played.
        return 3 // all played
    }

    /**
     * Syncs ZenviNex game state to the server.
     * Fire-and-forget: launches a background coroutine and does not block the caller.
     *
     * @param scope CoroutineScope for the background sync
     * @param sessionId Unique session ID for this game
     * @param state Current game state
     * @param playedCells Set of (row, col) pairs that have been played
     * @param playerId Player ID (sync is skipped when empty)
     */
    fun syncZenviNexGame(
        scope: CoroutineScope,
        sessionId: String,
        state: GameScreenState,
        playedCells: Set<Pair<Int, Int>>,
        playerId: String
    ) {
        // Both guards run before launch, so a missing dependency container or an empty player ID
        // starts no coroutine and sends nothing.
        val deps = AppDependencies.getOrNull() ?: return
        if (playerId.isEmpty()) return
        scope.launch {
            try {
                // Build 114-position grid (19×6)
                val scores = mutableListOf<Int>()
                val jouee = mutableListOf<Int>()
                val jouable = mutableListOf<Int>()

                // Row-major order puts cell (row, col) at index col + row * 6, the same encoding
                // used for colDes, colMon and the visual zone. For example, (3, 4) lands at index
                // 22.
                for (row in 0 until 19) {
                    for (col in 0 until 6) {
                        val cell = state.scoreGrid.cells[row][col]
                        // An unscored cell is sent as 0, so jouee is what separates it from a real
                        // zero score.
                        scores.add(cell.score ?: 0)
                        jouee.add(if (Pair(row, col) in playedCells) 1 else 0)
                        jouable.add(if (cell.isPlayable) 1 else 0)
                    }
                }

                // Dice values, prefixed with a 0 at index 0
                val diceValues = mutableListOf(0)
                // The leading 0 shifts the dice so that die n sits at index n.
                diceValues.addAll(state.diceZone.diceValues.toList())

                // Dice kept status, prefixed with false at index 0
                val diceKept = mutableListOf(false)
                // A die counts as kept exactly when it is not marked for reroll.
                diceKept.addAll(state.diceZone.dice.map { !it.toReroll })

                val colDes = calculateColDes(playedCells)
                val colMon = calculateColMon(playedCells)

                val announcedCell = state.announcedCell
                // -1 marks "no announced cell" and always agrees with annBlock.
                val announcedCellIndex = announcedCell?.let { (vr, vc) -> vc + vr * 6 } ?: -1
                val request = SaveGameStateRequest(
                    sessionId = sessionId,
                    gameType = "ZENVINEX",
                    gameMode = "SOLO",
                    totalMoves = 70,
                    currentMove = state.currentTurn,
                    diceValues = diceValues,
                    keptDice = diceKept,
                    rollCount = state.diceZone.rollCount,
                    playerScores = scores,
                    playerJouee = jouee,
                    playerJouable = jouable,
                    previewScore = state.totalScore,
                    colDes = colDes,
                    colMon = colMon,
                    annBlock = announcedCell != null,
                    cellAnn = announcedCellIndex,
                )

                // The response is not read, and any exception ends in the catch below. Nothing is
                // retried or reported to the caller.
                deps.apiClient.saveGameState(request)
            } catch (e: Exception) {
                // Sync errors are only logged in debug builds
                if (isDebugBuild()) {
                    // Release builds drop the error silently.
                    println("Sync error: ${e.message}")
                }
            }
        }
    }

    /**
     * Syncs Classic mode game state to the server.
     *
     * @param scope CoroutineScope for the background sync
     * @param sessionId Unique session ID for this game
     * @param state Current Classic game state
     * @param playerId Player ID (sync is skipped when empty)
     */
    fun syncClassicGame(
        scope: CoroutineScope,
        sessionId: String,
        state: ClassicGameScreenState,
        playerId: String
    ) {
        val deps = AppDependencies.getOrNull() ?: return
        if (playerId.isEmpty()) return
        scope.launch {
            try {
                val scores = mutableListOf<Int>()
                val jouee = mutableListOf<Int>()

                // Left playable rows first, then right playable rows
                for (row in ClassicGameEngine.LEFT_PLAYABLE_ROWS) {
                    // The Classic grid stores non-null scores, so no 0 default is applied here.
                    scores.add(state.scoreGrid.leftScores[row])
                    jouee.add(if (state.scoreGrid.leftPlayed[row]) 1 else 0)
                }
                for (row in ClassicGameEngine.RIGHT_PLAYABLE_ROWS) {
                    scores.add(state.scoreGrid.rightScores[row])
                    jouee.add(if (state.scoreGrid.rightPlayed[row]) 1 else 0)
                }

                val diceValues = mutableListOf(0)
                diceValues.addAll(state.diceZone.diceValues.toList())

                val diceKept = mutableListOf(false)
                diceKept.addAll(state.diceZone.dice.map { !it.toReroll })

                // No jouable list is built for this mode, and an empty list is sent instead.
                val request = SaveGameStateRequest(
                    sessionId = sessionId,
                    gameType = "CLASSIC",
                    gameMode = "SOLO",
                    totalMoves = 14,
                    currentMove = state.currentTurn,
                    diceValues = diceValues,
                    keptDice = diceKept,
                    rollCount = state.diceZone.rollCount,
                    playerScores = scores,
                    playerJouee = jouee,
                    playerJouable = emptyList(),
                    previewScore = state.totalScore,
                )

                deps.apiClient.saveGameState(request)
            } catch (e: Exception) {
                if (isDebugBuild()) {
                    println("Sync error: ${e.message}")
                }
            }
        }
    }

    /**
     * Syncs AllerRetour game state (19×4 = 76 values) to the server.
     *
     * @param scope CoroutineScope for the background sync
     * @param sessionId Unique session ID for this game
     * @param state Current AllerRetour game state
     * @param playerId Player ID (sync is skipped when empty)
     */
    fun syncAllerRetourGame(
        scope: CoroutineScope,
        sessionId: String,
        state: AllerRetourGameScreenState,
        playerId: String
    ) {
        val deps = AppDependencies.getOrNull() ?: return
        if (playerId.isEmpty()) return
        scope.launch {
            try {
                val scores = mutableListOf<Int>()
                val jouee = mutableListOf<Int>()

                // 19 rows × 4 columns = 76 positions
                for (row in 0..18) {
                    for (col in 0..3) {
                        val cell = state.scoreGrid.cells[row][col]
                        scores.add(cell.score ?: 0)
                        // Played state comes from the state itself rather than a separate
                        // parameter.
                        jouee.add(if (Pair(row, col) in state.playedCells) 1 else 0)
                    }
                }

                val diceValues = mutableListOf(0)
                diceValues.addAll(state.diceZone.diceValues.toList())

                val diceKept = mutableListOf(false)
                diceKept.addAll(state.diceZone.dice.map { !it.toReroll })

                val request = SaveGameStateRequest(
                    sessionId = sessionId,
                    gameType = "ALLER_RETOUR",
                    gameMode = "SOLO",
                    totalMoves = 42,
                    currentMove = state.currentTurn,
                    diceValues = diceValues,
                    keptDice = diceKept,
                    rollCount = state.diceZone.rollCount,
                    playerScores = scores,
                    playerJouee = jouee,
                    playerJouable = emptyList(),
                    previewScore = state.totalScore,
                )

                deps.apiClient.saveGameState(request)
            } catch (e: Exception) {
                if (isDebugBuild()) {
                    println("Sync error: ${e.message}")
                }
            }
        }
    }

    /**
     * Deletes a game state from the server.
     *
     * @param scope CoroutineScope for the background operation
     * @param sessionId Session ID to delete
     * @param playerId Player ID (deletion is skipped when empty)
     */
    fun deleteFromServer(scope: CoroutineScope, sessionId: String, playerId: String) {
        val deps = AppDependencies.getOrNull() ?: return
        if (playerId.isEmpty()) return
        scope.launch {
            try {
                // Deletion is fire-and-forget like the saves, and nothing here orders it against a
                // save launched earlier in the same scope.
                deps.apiClient.deleteGameState(sessionId)
            } catch (e: Exception) {
                // Delete errors are only logged in debug builds
                if (isDebugBuild()) {
                    println("Delete sync error: ${e.message}")
                }
            }
        }
    }
}
