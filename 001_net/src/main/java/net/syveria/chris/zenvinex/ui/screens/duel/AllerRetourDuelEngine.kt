/*
 * Adapts the generic duel engine contract to the Aller Retour variant: each server event, local
 * roll or bot callback returns a new AllerRetourDuelState copy, and the previous state is never
 * mutated. Each grid is 19 rows by 4 columns, with column 0 acting as a label column; scores enter
 * only through AllerRetourGameEngine.placeScore, and totals are read back from the resulting grid.
 * Grids travel to the server, the cache and the bot as flat 76-entry arrays indexed row * 4 + col,
 * which allerRetourGridToFlatScores and reconstructAllerRetourGridFromScores convert in each
 * direction. The bot is wrapped so that restoreBotState can later feed it the opponent grid.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import kotlinx.coroutines.CoroutineScope
import net.syveria.chris.zenvinex.game.AllerRetourBotPlayer
import net.syveria.chris.zenvinex.game.BotWrapper
import net.syveria.chris.zenvinex.game.DuelCommonData
import net.syveria.chris.zenvinex.game.DuelGameEngine
import net.syveria.chris.zenvinex.game.ScoreCalculator
import net.syveria.chris.zenvinex.network.ApiConfig
import net.syveria.chris.zenvinex.network.models.SaveGameCacheRequest
import net.syveria.chris.zenvinex.ui.game.AllerRetourGameEngine
import net.syveria.chris.zenvinex.ui.game.AllerRetourScoreGridState
import net.syveria.chris.zenvinex.ui.game.DuelAllerRetourRestoreData
import net.syveria.chris.zenvinex.ui.game.GameCacheUtils
import net.syveria.chris.zenvinex.ui.game.GameScoreFormatter
import net.syveria.chris.zenvinex.ui.screens.AllerRetourDuelState

/**
 * Every flat array in this engine has AR_ROWS * AR_COLS = 76 entries; row 18, column 3 maps to
 * index 75.
 */
private const val AR_ROWS = 19
private const val AR_COLS = 4

/**
 * Aller Retour Duel Engine
 *
 * Uses Aller Retour-specific scoring: 4 columns (label/free/down/up)
 * over a 19-row grid.
 */
class AllerRetourDuelEngine : DuelGameEngine<AllerRetourDuelState> {

    override val gameType = "ALLER_RETOUR"
    /**
     * onBotTurnEnd compares against this to flag game over, and buildBackendCacheRequest sends it
     * to the backend.
     */
    override val totalMoves = 84
    override val apiConfigMode = "ALLER_RETOUR"
    override val columnCount = AR_COLS

    /**
     * Indexed by column; the empty first entry lines up with the label column.
     */
    private val defaultColumnNames = listOf("", "Libre", "Descendant", "Montant")
    /**
     * Stays null until setLocalizedColumnNames supplies a list; while it is null, getColumnName
     * falls back to defaultColumnNames.
     */
    private var localizedColumnNames: List<String>? = null

    override fun getLocalizedColumnNames(): List<String>? = localizedColumnNames
    override fun setLocalizedColumnNames(names: List<String>?) { localizedColumnNames = names }

    override fun extractCommonData(state: AllerRetourDuelState): DuelCommonData = DuelCommonData(
        gameId = state.gameId, isVsBot = state.isVsBot, botLevel = state.botLevel,
        playerName = state.playerName, playerPhotoUrl = state.playerPhotoUrl,
        opponentName = state.opponentName, opponentPhotoUrl = state.opponentPhotoUrl,
        playerScore = state.playerScore, opponentScore = state.opponentScore,
        playerDice = state.playerDice, playerKeptDice = state.playerKeptDice,
        playerRollCount = state.playerRollCount, opponentDice = state.opponentDice,
        opponentKeptDice = state.opponentKeptDice, opponentRollCount = state.opponentRollCount,
        isPlayerTurn = state.isPlayerTurn, moveCount = state.moveCount,
        totalMoves = state.totalMoves, isGameOver = state.isGameOver,
        turnTimeRemaining = state.turnTimeRemaining, turnTimeTotal = state.turnTimeTotal,
        playerTimeoutCount = state.playerTimeoutCount, opponentTimeoutCount = state.opponentTimeoutCount,
        maxTimeouts = state.maxTimeouts, isPaused = state.isPaused, pausedBy = state.pausedBy,
        playerPausesRemaining = state.playerPausesRemaining, opponentPausesRemaining = state.opponentPausesRemaining,
        resumeRequested = state.resumeRequested
    )

    override fun createInitialState(
        gameId: String, isVsBot: Boolean, botLevel: Int,
        playerName: String, playerPhotoUrl: String?,
        opponentName: String, isPlayerTurn: Boolean, opponentPhotoUrl: String?
    ) = AllerRetourDuelState(
        gameId = gameId, isVsBot = isVsBot, botLevel = botLevel,
        playerName = playerName, opponentName = opponentName,
        playerPhotoUrl = playerPhotoUrl, opponentPhotoUrl = opponentPhotoUrl,
        isPlayerTurn = isPlayerTurn,
        playerGrid = AllerRetourGameEngine.createEmptyGrid(),
        opponentGrid = AllerRetourGameEngine.createEmptyGrid()
    )

    /**
     * restoredData must be a DuelAllerRetourRestoreData, otherwise the cast throws
     * ClassCastException. A negative saved botLevel falls back to the argument, and an empty saved
     * opponent name falls back to opponentName. Timer, timeout and pause fields are not read from
     * the data and keep the state's defaults.
     */
    override fun createRestoredState(restoredData: Any, botLevel: Int, playerName: String, playerPhotoUrl: String?, opponentName: String): AllerRetourDuelState {
        val data = restoredData as DuelAllerRetourRestoreData
        return AllerRetourDuelState(
            gameId = data.gameId,
            isVsBot = data.gameId == "bot",
            botLevel = if (data.botLevel >= 0) data.botLevel else botLevel,
            playerName = playerName,
            opponentName = data.opponentName.ifEmpty { opponentName },
            playerPhotoUrl = playerPhotoUrl,
            isPlayerTurn = data.isPlayerTurn,
            playerGrid = data.playerGrid, playerPlayedCells = data.playerPlayedCells,
            opponentGrid = data.opponentGrid, opponentPlayedCells = data.opponentPlayedCells,
            playerScore = data.playerScore, opponentScore = data.opponentScore,
            moveCount = data.moveCount,
            playerDice = data.playerDice, playerKeptDice = data.playerKeptDice,
            playerRollCount = data.playerRollCount,
            opponentDice = data.opponentDice, opponentKeptDice = data.opponentKeptDice,
            opponentRollCount = data.opponentRollCount
        )
    }

    /**
     * When the turn becomes ours, the player's dice, keep flags and roll count are reset so the
     * turn starts unrolled. On the opponent's turn the player's last dice stay visible.
     */
    override fun onTurnChanged(state: AllerRetourDuelState, myTurn: Boolean, turnNumber: Int) = state.copy(
        isPlayerTurn = myTurn, moveCount = turnNumber,
        playerDice = if (myTurn) IntArray(5) else state.playerDice,
        playerKeptDice = if (myTurn) BooleanArray(5) else state.playerKeptDice,
        playerRollCount = if (myTurn) 0 else state.playerRollCount
    )

    /**
     * After every roll all five dice are marked kept; the player then untoggles the ones to
     * reroll, which is what hasToReroll checks.
     */
    override fun onRollResult(state: AllerRetourDuelState, diceValues: IntArray, rollNumber: Int) = state.copy(
        playerDice = diceValues, playerKeptDice = BooleanArray(5) { true }, playerRollCount = rollNumber
    )

    override fun onOpponentRoll(state: AllerRetourDuelState, diceValues: IntArray, keptDice: BooleanArray, rollNumber: Int) = state.copy(
        opponentDice = diceValues, opponentKeptDice = keptDice, opponentRollCount = rollNumber
    )

    /**
     * placeScore receives the played set from before this move, while newCells adds the move for
     * the next state. The opponent's dice are then cleared for their next turn.
     */
    override fun onOpponentMove(state: AllerRetourDuelState, row: Int, column: Int, score: Int): AllerRetourDuelState {
        val newCells = state.opponentPlayedCells + (row to column)
        val newGrid = AllerRetourGameEngine.placeScore(row, column, score, state.opponentGrid, state.opponentPlayedCells)
        return state.copy(
            opponentScore = newGrid.totalScore, opponentPlayedCells = newCells,
            opponentGrid = newGrid, opponentDice = IntArray(5), opponentRollCount = 0
        )
    }

    /**
     * An empty score array keeps the current grid and played set, while a non-empty one rebuilds
     * them; an array shorter than 76 yields an empty grid. Dice arrays shorter than 5 become zeros
     * or all-false, and they are attached to whichever side is on turn.
     */
    override fun onGameSync(state: AllerRetourDuelState, isMyTurn: Boolean, turnNumber: Int, diceValues: IntArray, keptDice: BooleanArray, rollCount: Int, myGridScores: IntArray, opponentGridScores: IntArray): AllerRetourDuelState {
        val (playerGrid, playerPlayed) = if (myGridScores.isNotEmpty()) reconstructAllerRetourGridFromScores(myGridScores) else Pair(state.playerGrid, state.playerPlayedCells)
        val (opponentGrid, opponentPlayed) = if (opponentGridScores.isNotEmpty()) reconstructAllerRetourGridFromScores(opponentGridScores) else Pair(state.opponentGrid, state.opponentPlayedCells)
        return if (isMyTurn) {
            state.copy(isPlayerTurn = true, playerGrid = playerGrid, playerScore = playerGrid.totalScore, playerPlayedCells = playerPlayed, playerDice = if (diceValues.size >= 5) diceValues else IntArray(5), playerKeptDice = if (keptDice.size >= 5) keptDice else BooleanArray(5), playerRollCount = rollCount, opponentGrid = opponentGrid, opponentScore = opponentGrid.totalScore, opponentPlayedCells = opponentPlayed, moveCount = turnNumber)
        } else {
            state.copy(isPlayerTurn = false, playerGrid = playerGrid, playerScore = playerGrid.totalScore, playerPlayedCells = playerPlayed, opponentGrid = opponentGrid, opponentScore = opponentGrid.totalScore, opponentPlayedCells = opponentPlayed, opponentDice = if (diceValues.size >= 5) diceValues else IntArray(5), opponentKeptDice = if (keptDice.size >= 5) keptDice else BooleanArray(5), opponentRollCount = rollCount, moveCount = turnNumber)
        }
    }

    override fun onTurnTimer(state: AllerRetourDuelState, remainingSeconds: Int, totalSeconds: Int) = state.copy(turnTimeRemaining = remainingSeconds, turnTimeTotal = totalSeconds)

    override fun onTurnTimeout(state: AllerRetourDuelState, isPlayer: Boolean, timeoutCount: Int, maxTimeouts: Int) = state.copy(
        playerTimeoutCount = if (isPlayer) timeoutCount else state.playerTimeoutCount,
        opponentTimeoutCount = if (!isPlayer) timeoutCount else state.opponentTimeoutCount,
        maxTimeouts = maxTimeouts
    )

    override fun setGameOver(state: AllerRetourDuelState) = state.copy(isGameOver = true)

    override fun onGamePaused(state: AllerRetourDuelState, pausedBy: String, pausesRemaining: Int, isPlayer: Boolean) = state.copy(
        isPaused = true, pausedBy = pausedBy,
        playerPausesRemaining = if (isPlayer) pausesRemaining else state.playerPausesRemaining,
        opponentPausesRemaining = if (!isPlayer) pausesRemaining else state.opponentPausesRemaining
    )

    override fun onGameResumed(state: AllerRetourDuelState, remainingSeconds: Int) = state.copy(isPaused = false, pausedBy = null, resumeRequested = false, turnTimeRemaining = remainingSeconds)
    override fun setResumeRequested(state: AllerRetourDuelState, requested: Boolean) = state.copy(resumeRequested = requested)

    /**
     * On a first roll all five dice are drawn. Later rolls redraw only the dice whose keep flag is
     * false; for example, with flags [T,F,T,T,T] only index 1 changes. All flags are set back to
     * kept afterwards.
     */
    override fun localRoll(state: AllerRetourDuelState, firstRoll: Boolean): AllerRetourDuelState {
        val newDice = if (firstRoll) IntArray(5) { (1..6).random() }
        else IntArray(5) { i -> if (state.playerKeptDice[i]) state.playerDice[i] else (1..6).random() }
        return state.copy(playerDice = newDice, playerKeptDice = BooleanArray(5) { true }, playerRollCount = state.playerRollCount + 1)
    }

    /**
     * copyOf keeps the previous state's array unchanged. An index outside 0..4 throws.
     */
    override fun toggleDie(state: AllerRetourDuelState, index: Int) = state.copy(
        playerKeptDice = state.playerKeptDice.copyOf().also { it[index] = !it[index] }
    )

    override fun hasToReroll(state: AllerRetourDuelState): Boolean =
        state.playerKeptDice.any { !it }

    /**
     * Restores the bot from the opponent grid, because the bot plays the opponent side. A wrapper
     * that does not implement AllerRetourBotRestorableWrapper is skipped without error.
     */
    override fun restoreBotState(bot: BotWrapper, state: AllerRetourDuelState) {
        val totalScores = IntArray(AR_ROWS * AR_COLS)
        val jouee = BooleanArray(AR_ROWS * AR_COLS)
        // idx = row * 4 + column, the same layout as the flat score arrays. For example, grid row
        // 8, column 2 gives index 34.
        for (row in 0 until AR_ROWS) {
            for (col in 0 until AR_COLS) {
                val idx = col + row * AR_COLS
                // A null score is written as 0, so jouee is what separates a played zero from an
                // empty cell.
                totalScores[idx] = state.opponentGrid.cells[row][col].score ?: 0
                jouee[idx] = (row to col) in state.opponentPlayedCells
            }
        }
        (bot as? AllerRetourBotRestorableWrapper)?.restoreBotState(totalScores, jouee)
    }

    override fun createBotWrapper(
        botLevel: Int,
        onBotRoll: (IntArray, BooleanArray, Int) -> Unit,
        onBotMove: (Int, Int, Int, IntArray) -> Unit,
        onBotTurnEnd: () -> Unit
    ): BotWrapper {
        // The listener forwards each bot event to the matching callback passed in by the caller.
        val bot = AllerRetourBotPlayer(botLevel)
        bot.setListener(object : AllerRetourBotPlayer.BotListener {
            override fun onBotRoll(diceValues: IntArray, keptDice: BooleanArray, rollCount: Int) = onBotRoll.invoke(diceValues, keptDice, rollCount)
            override fun onBotMove(row: Int, col: Int, score: Int, diceValues: IntArray) = onBotMove.invoke(row, col, score, diceValues)
            override fun onBotTurnEnd() = onBotTurnEnd.invoke()
        })
        // Implementing both interfaces is what lets the safe cast in restoreBotState succeed for
        // bots built here.
        return object : BotWrapper, AllerRetourBotRestorableWrapper {
            override fun playTurn(scope: CoroutineScope) = bot.playTurn(scope)
            override fun recordOpponentMove(row: Int, col: Int, score: Int) = bot.recordOpponentMove(row, col, score)
            override fun restoreBotState(scores: IntArray, jouee: BooleanArray) = bot.restoreState(scores, jouee)
        }
    }

    /**
     * Same grid update as onOpponentMove, but the opponent's dice are left as they are;
     * onBotTurnEnd clears them instead.
     */
    override fun applyBotMove(state: AllerRetourDuelState, row: Int, col: Int, score: Int): AllerRetourDuelState {
        val newCells = state.opponentPlayedCells + (row to col)
        val newGrid = AllerRetourGameEngine.placeScore(row, col, score, state.opponentGrid, state.opponentPlayedCells)
        return state.copy(opponentGrid = newGrid, opponentScore = newGrid.totalScore, opponentPlayedCells = newCells)
    }

    /**
     * The turn returns to the player and moveCount advances. The game ends once the new count
     * exceeds totalMoves: 84 becomes 85, which is over, while 83 becomes 84, which is not.
     */
    override fun onBotTurnEnd(state: AllerRetourDuelState) = state.copy(
        isPlayerTurn = true, moveCount = state.moveCount + 1,
        isGameOver = state.moveCount + 1 > totalMoves, opponentDice = IntArray(5), opponentRollCount = 0
    )

    /**
     * Copies the arrays so the state holds its own instances, independent of the ones the bot
     * passed in.
     */
    override fun onBotRoll(state: AllerRetourDuelState, diceValues: IntArray, keptDice: BooleanArray, rollCount: Int) =
        state.copy(opponentDice = diceValues.copyOf(), opponentKeptDice = keptDice.copyOf(), opponentRollCount = rollCount)

    override fun playerGridToFlatScores(state: AllerRetourDuelState): IntArray =
        allerRetourGridToFlatScores(state.playerGrid)

    override fun isScoreValid(score: Int): Boolean = ApiConfig.isScoreValid("ALLER_RETOUR", score)

    override fun formatScoreDataJson(state: AllerRetourDuelState): String {
        val scoreData = GameScoreFormatter.formatAllerRetourDuel(state.playerGrid, state.playerScore)
        return GameScoreFormatter.toJson(scoreData)
    }

    /**
     * Builds a row-major list of 76 entries with -1 in every label-column slot. Other cells carry
     * their score, or 0 when it is null, so unlike playerGridToFlatScores an empty cell shows as 0
     * here.
     */
    override fun buildLocalCellScores(state: AllerRetourDuelState): List<Int> {
        val cellScores = mutableListOf<Int>()
        for (rowIdx in 0 until AR_ROWS) {
            for (colIdx in 0 until AR_COLS) {
                if (colIdx == 0) {
                    cellScores.add(-1)
                } else {
                    cellScores.add(state.playerGrid.cells[rowIdx][colIdx].score ?: 0)
                }
            }
        }
        return cellScores
    }

    /**
     * A score of 0 or less yields null for any row. Positive scores are tagged by row only, and
     * rows not listed return null.
     */
    override fun detectRemarkableScore(row: Int, col: Int, score: Int): String? {
        if (score <= 0) return null
        return when {
            row == 15 -> "YAMS"
            row == 11 -> "CARRE"
            row == 10 -> "SUITE"
            row == 9 -> "FULL"
            row == 8 -> "BRELAN"
            row == 14 -> "MOINS_8"
            else -> null
        }
    }

    /**
     * Row 7 of the chosen column is read as that column's bonus; a null score counts as 0.
     */
    override fun getBonusScore(state: AllerRetourDuelState, col: Int): Int =
        state.playerGrid.cells[7][col].score ?: 0

    override fun getOpponentBonusScore(state: AllerRetourDuelState, col: Int): Int =
        state.opponentGrid.cells[7][col].score ?: 0

    override fun getColumnName(col: Int): String? {
        val names = localizedColumnNames ?: defaultColumnNames
        return names.getOrNull(col)
    }

    override fun restoreFromCache(sessionId: String): Any? = GameCacheUtils.restoreDuelAllerRetourGame(sessionId)

    /**
     * A finished game is not cached, and the method returns null in that case.
     */
    override fun saveToCache(sessionId: String, state: AllerRetourDuelState, playerId: String): String? {
        if (state.isGameOver) return null
        return GameCacheUtils.saveDuelAllerRetourGame(sessionId, state.playerGrid, state.playerPlayedCells, state.opponentGrid, state.opponentPlayedCells, state.playerDice, state.playerKeptDice, state.playerRollCount, state.opponentDice, state.opponentKeptDice, state.opponentRollCount, state.playerScore, state.opponentScore, state.isPlayerTurn, state.moveCount, state.opponentName, state.botLevel, state.gameId, playerId, "")
    }

    override fun deleteFromCache(sessionId: String) { GameCacheUtils.deleteGame(sessionId) }

    /**
     * gameIdOverride takes precedence over state.gameId. Any botLevel of 0 or above marks the
     * request as BOT, and a negative botLevel marks it as MULTI.
     */
    override fun buildBackendCacheRequest(state: AllerRetourDuelState, stateJson: String, gameIdOverride: String?): SaveGameCacheRequest =
        SaveGameCacheRequest(gameIdOverride ?: state.gameId, "ALLER_RETOUR", if (state.botLevel >= 0) "BOT" else "MULTI", stateJson, state.moveCount, totalMoves, state.playerScore)

    /**
     * For each of columns 1 to 3, compares the row-18 values of both grids. The higher side takes
     * that column's points, and a tie splits them; if getDuelColumnPoints returned 2, a tie gives
     * each side 1.0.
     */
    override fun getDuelPointsResult(state: AllerRetourDuelState): Pair<Float, Float> {
        var playerDuelPoints = 0f; var opponentDuelPoints = 0f
        for (col in 1..3) {
            val colPoints = ScoreCalculator.getDuelColumnPoints(col)
            val pTotal = state.playerGrid.cells[18][col].score ?: 0
            val oTotal = state.opponentGrid.cells[18][col].score ?: 0
            when { pTotal > oTotal -> playerDuelPoints += colPoints; oTotal > pTotal -> opponentDuelPoints += colPoints; else -> { playerDuelPoints += colPoints / 2f; opponentDuelPoints += colPoints / 2f } }
        }
        return Pair(playerDuelPoints, opponentDuelPoints)
    }

    /**
     * Only rows 0–5 and 8–15 in columns 1–3 carry values. The label column, rows 6, 7 and 16–18,
     * and unplayed cells are all -1, so a 0 always means a scored zero. For example, index 45 is
     * row 11, column 1.
     */
    private fun allerRetourGridToFlatScores(grid: AllerRetourScoreGridState): IntArray {
        val flat = IntArray(AR_ROWS * AR_COLS)
        for (i in flat.indices) {
            val row = i / AR_COLS; val col = i % AR_COLS
            flat[i] = when {
                col == 0 -> -1
                row in listOf(0, 1, 2, 3, 4, 5, 8, 9, 10, 11, 12, 13, 14, 15) -> {
                    val cell = grid.cells[row][col]
                    if (cell.score != null) cell.score else -1
                }
                else -> -1
            }
        }
        return flat
    }

    /**
     * Inverse of allerRetourGridToFlatScores. Only playable rows are read, and placeScore is
     * replayed cell by cell with the growing played set, so every other row comes from the grid
     * logic rather than the array.
     */
    private fun reconstructAllerRetourGridFromScores(scores: IntArray): Pair<AllerRetourScoreGridState, Set<Pair<Int, Int>>> {
        if (scores.size < AR_ROWS * AR_COLS) return Pair(AllerRetourGameEngine.createEmptyGrid(), emptySet())
        // Any -1 marks the newer format, where an unplayed cell is -1 and 0 is a valid score
        val hasNewFormat = scores.any { it == -1 }
        var grid = AllerRetourGameEngine.createEmptyGrid(); var playedCells = emptySet<Pair<Int, Int>>()
        val playableRows = listOf(0, 1, 2, 3, 4, 5, 8, 9, 10, 11, 12, 13, 14, 15)
        for (row in playableRows) {
            for (col in 1..3) {
                val idx = col + row * AR_COLS
                val value = scores[idx]
                // In the older format, where the array contains no -1, a 0 is treated as unplayed;
                // a cell holding 0 is therefore skipped.
                val hasScore = if (hasNewFormat) value >= 0 else value > 0
                if (hasScore) { grid = AllerRetourGameEngine.placeScore(row, col, value, grid, playedCells); playedCells = playedCells + (row to col) }
            }
        }
        return Pair(grid, playedCells)
    }
}
