/*
 * Implements the duel engine contract for ZenviNex as transformations of DuelState: each network,
 * bot or local event handler takes the current state and returns an updated copy, and the caller
 * stores it. Grids are flat arrays of 19 rows by 6 columns, where column 0 is left out of play and
 * rows 6, 7, 16, 17 and 18 hold totals written by updateColumnTotals. Server syncs arrive as flat
 * score arrays that reconstructZenviNexGridFromScores turns back into scores, played flags and
 * playable cells, the reverse of playerGridToFlatScores. Bot play goes through a BotPlayer adapter
 * whose restorable wrapper lets restoreBotState reload the opponent grid. Caching, bonuses and
 * final points read the same fixed cell offsets.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import kotlinx.coroutines.CoroutineScope
import net.syveria.chris.zenvinex.database.models.GameMode
import net.syveria.chris.zenvinex.game.BotPlayer
import net.syveria.chris.zenvinex.game.BotWrapper
import net.syveria.chris.zenvinex.game.DuelCommonData
import net.syveria.chris.zenvinex.game.DuelGameEngine
import net.syveria.chris.zenvinex.game.ScoreCalculator
import net.syveria.chris.zenvinex.network.ApiConfig
import net.syveria.chris.zenvinex.network.models.SaveGameCacheRequest
import net.syveria.chris.zenvinex.ui.game.DuelZenviNexRestoreData
import net.syveria.chris.zenvinex.ui.game.GameCacheUtils
import net.syveria.chris.zenvinex.ui.game.GameScoreFormatter
import net.syveria.chris.zenvinex.ui.screens.DuelGridState
import net.syveria.chris.zenvinex.ui.screens.DuelState
import net.syveria.chris.zenvinex.ui.screens.createInitialGridState
import net.syveria.chris.zenvinex.ui.screens.getTotalScore
import net.syveria.chris.zenvinex.ui.screens.placeScore

// ── Constantes de géométrie ────────────────────────────────────────────────────

private const val ROWS = 19
/**
 * Cells are stored row by row at col + row * COLS, giving ROWS * COLS = 114 entries; the total
 * rows named in the class comment sit at offsets 36, 42, 96, 102 and 108, which are rows 6, 7, 16,
 * 17 and 18.
 */
private const val COLS = 6

/**
 * Moteur ZenviNex pour le mode duel.
 *
 * Structure de la grille (6 colonnes, index = col + ligne * 6) :
 * - Colonnes : (vide) | Libre | Descendant | Montant | Sec | Annoncé
 * - Partie haute (lignes 0-5) : 1, 2, 3, 4, 5, 6
 * - Total Partie Haute (case col + 36)
 * - Bonus = +30 si Total Partie Haute > 60  (case col + 42)
 * - Partie Basse (lignes 8-15)
 * - Total Partie Basse (case col + 96)
 * - Report de la partie Basse = Total Partie Haute + Bonus (case col + 102)
 * - Total de la colonne = Total Partie Basse + Report partie Basse (case col + 108)
 */
class ZenviNexDuelEngine : DuelGameEngine<DuelState> {

    override val gameType = "ZENVINEX"
    /**
     * Move limit checked by onBotTurnEnd; buildBackendCacheRequest repeats the same 140 as a
     * literal.
     */
    override val totalMoves = 140
    override val apiConfigMode = "ZENVINEX"
    /**
     * Includes the unplayed column 0, so it is 6 and not 5.
     */
    override val columnCount = COLS

    private val defaultColumnNames = listOf("", "Libre", "Descendant", "Montant", "Sec", "Annoncé")
    /**
     * When set, overrides defaultColumnNames in getColumnName; null falls back to the defaults.
     * This is the only state the engine instance keeps between calls.
     */
    private var localizedColumnNames: List<String>? = null

    override fun getLocalizedColumnNames(): List<String>? = localizedColumnNames
    override fun setLocalizedColumnNames(names: List<String>?) { localizedColumnNames = names }

    /**
     * Copies the engine-independent fields into DuelCommonData so generic duel code, such as
     * sendMoveAndEndTurn reading playerDice, can work without knowing DuelState; the grids are not
     * carried over.
     */
    override fun extractCommonData(state: DuelState) = DuelCommonData(
        gameId = state.gameId,
        isVsBot = state.isVsBot,
        botLevel = state.botLevel,
        playerName = state.playerName,
        playerPhotoUrl = state.playerPhotoUrl,
        opponentName = state.opponentName,
        opponentPhotoUrl = state.opponentPhotoUrl,
        playerScore = state.playerScore,
        opponentScore = state.opponentScore,
        playerDice = state.playerDice,
        playerKeptDice = state.playerKeptDice,
        playerRollCount = state.playerRollCount,
        opponentDice = state.opponentDice,
        opponentKeptDice = state.opponentKeptDice,
        opponentRollCount = state.opponentRollCount,
        isPlayerTurn = state.isPlayerTurn,
        moveCount = state.moveCount,
        totalMoves = state.totalMoves,
        isGameOver = state.isGameOver,
        turnTimeRemaining = state.turnTimeRemaining,
        turnTimeTotal = state.turnTimeTotal,
        playerTimeoutCount = state.playerTimeoutCount,
        opponentTimeoutCount = state.opponentTimeoutCount,
        maxTimeouts = state.maxTimeouts,
        isPaused = state.isPaused,
        pausedBy = state.pausedBy,
        playerPausesRemaining = state.playerPausesRemaining,
        opponentPausesRemaining = state.opponentPausesRemaining,
        resumeRequested = state.resumeRequested
    )

    /**
     * Both sides start from createInitialGridState; fields not passed, such as scores, dice,
     * timers and pauses, take the DuelState defaults.
     */
    override fun createInitialState(
        gameId: String,
        isVsBot: Boolean,
        botLevel: Int,
        playerName: String,
        playerPhotoUrl: String?,
        opponentName: String,
        isPlayerTurn: Boolean,
        opponentPhotoUrl: String?
    ) = DuelState(
        gameId = gameId,
        gameType = GameMode.ZENVINEX,
        isVsBot = isVsBot,
        botLevel = botLevel,
        playerName = playerName,
        playerPhotoUrl = playerPhotoUrl,
        isPlayerTurn = isPlayerTurn,
        opponentName = opponentName,
        opponentPhotoUrl = opponentPhotoUrl,
        playerGrid = createInitialGridState(),
        opponentGrid = createInitialGridState()
    )

    override fun createRestoredState(
        restoredData: Any,
        botLevel: Int,
        playerName: String,
        playerPhotoUrl: String?,
        opponentName: String
    ): DuelState {
        // Any other type of restoredData makes this cast throw ClassCastException.
        val data = restoredData as DuelZenviNexRestoreData
        // Bot mode is inferred from the stored gameId being exactly "bot"; a negative stored
        // botLevel falls back to the parameter, and an empty stored opponent name falls back to
        // the passed name. Timers, pauses and timeout counts are not restored and take DuelState
        // defaults.
        return DuelState(
            gameId = data.gameId,
            gameType = GameMode.ZENVINEX,
            isVsBot = data.gameId == "bot",
            botLevel = data.botLevel.takeIf { it >= 0 } ?: botLevel,
            playerName = playerName,
            playerScore = data.playerScore,
            playerPhotoUrl = playerPhotoUrl,
            isPlayerTurn = data.isPlayerTurn,
            opponentName = data.opponentName.ifEmpty { opponentName },
            opponentScore = data.opponentScore,
            moveCount = data.moveCount,
            playerDice = data.playerDice,
            playerKeptDice = data.playerKeptDice,
            playerRollCount = data.playerRollCount,
            opponentDice = data.opponentDice,
            opponentKeptDice = data.opponentKeptDice,
            opponentRollCount = data.opponentRollCount,
            playerGrid = data.playerGrid,
            opponentGrid = data.opponentGrid
        )
    }

    /**
     * At the start of the player's own turn, dice reset to five zeros with none kept and zero
     * rolls; at the start of the opponent's turn, the player's dice are left as they were.
     * moveCount is taken from the server, not incremented.
     */
    override fun onTurnChanged(state: DuelState, myTurn: Boolean, turnNumber: Int) = state.copy(
        isPlayerTurn = myTurn,
        moveCount = turnNumber,
        playerDice = if (myTurn) IntArray(5) else state.playerDice,
        playerKeptDice = if (myTurn) BooleanArray(5) else state.playerKeptDice,
        playerRollCount = if (myTurn) 0 else state.playerRollCount
    )

    /**
     * Marks all five dice as kept after each roll, so hasToReroll stays false until the player
     * releases at least one die.
     */
    override fun onRollResult(state: DuelState, diceValues: IntArray, rollNumber: Int) = state.copy(
        playerDice = diceValues,
        playerRollCount = rollNumber,
        playerKeptDice = BooleanArray(5) { true }
    )

    override fun onOpponentRoll(
        state: DuelState,
        diceValues: IntArray,
        keptDice: BooleanArray,
        rollNumber: Int
    ) = state.copy(
        opponentDice = diceValues,
        opponentKeptDice = keptDice,
        opponentRollCount = rollNumber
    )

    override fun onOpponentMove(
        state: DuelState,
        row: Int,
        column: Int,
        score: Int
    ): DuelState {
        // opponentScore is recomputed from the new grid's getTotalScore rather than by adding
        // score, and the opponent's dice and roll count are cleared for their next turn.
        val newOpponentGrid = state.opponentGrid.placeScore(row, column, score)
        return state.copy(
            opponentGrid = newOpponentGrid,
            opponentScore = newOpponentGrid.getTotalScore(),
            opponentDice = IntArray(5),
            opponentRollCount = 0
        )
    }

    override fun onGameSync(
        state: DuelState,
        isMyTurn: Boolean,
        turnNumber: Int,
        diceValues: IntArray,
        keptDice: BooleanArray,
        rollCount: Int,
        myGridScores: IntArray,
        opponentGridScores: IntArray
    ): DuelState {
        // An empty score array keeps the current grid, and a non-empty one is rebuilt in full; one
        // shorter than 114 entries becomes a fresh empty grid.
        val newPlayerGrid = if (myGridScores.isNotEmpty()) {
            reconstructZenviNexGridFromScores(myGridScores)
        } else {
            state.playerGrid
        }
        val newOpponentGrid = if (opponentGridScores.isNotEmpty()) {
            reconstructZenviNexGridFromScores(opponentGridScores)
        } else {
            state.opponentGrid
        }
        // Both grids and both scores are replaced in either branch; only the dice of the side
        // whose turn it is come from the message. Dice or kept arrays shorter than five become
        // zeros or all-false; for example, an empty diceValues gives IntArray(5).
        return if (isMyTurn) {
            state.copy(
                playerGrid = newPlayerGrid,
                playerScore = newPlayerGrid.getTotalScore(),
                opponentGrid = newOpponentGrid,
                opponentScore = newOpponentGrid.getTotalScore(),
                isPlayerTurn = true,
                moveCount = turnNumber,
                playerDice = if (diceValues.size >= 5) diceValues else IntArray(5),
                playerKeptDice = if (keptDice.size >= 5) keptDice else BooleanArray(5),
                playerRollCount = rollCount
            )
        } else {
            // C'est le tour de l'adversaire → on sync ses dés, pas les nôtres
            state.copy(
                playerGrid = newPlayerGrid,
                playerScore = newPlayerGrid.getTotalScore(),
                opponentGrid = newOpponentGrid,
                opponentScore = newOpponentGrid.getTotalScore(),
                isPlayerTurn = false,
                moveCount = turnNumber,
                opponentDice = if (diceValues.size >= 5) diceValues else IntArray(5),
                opponentKeptDice = if (keptDice.size >= 5) keptDice else BooleanArray(5),
                opponentRollCount = rollCount
            )
        }
    }

    override fun onTurnTimer(state: DuelState, remainingSeconds: Int, totalSeconds: Int) =
        state.copy(
            turnTimeRemaining = remainingSeconds,
            turnTimeTotal = totalSeconds
        )

    /**
     * Only the named side's timeout count changes, while maxTimeouts is overwritten either way.
     */
    override fun onTurnTimeout(
        state: DuelState,
        isPlayer: Boolean,
        timeoutCount: Int,
        maxTimeouts: Int
    ) = state.copy(
        playerTimeoutCount = if (isPlayer) timeoutCount else state.playerTimeoutCount,
        opponentTimeoutCount = if (!isPlayer) timeoutCount else state.opponentTimeoutCount,
        maxTimeouts = maxTimeouts
    )

    override fun setGameOver(state: DuelState) = state.copy(isGameOver = true)

    /**
     * isPlayer picks which side's remaining pauses are updated; the other side's count is kept.
     */
    override fun onGamePaused(
        state: DuelState,
        pausedBy: String,
        pausesRemaining: Int,
        isPlayer: Boolean
    ) = state.copy(
        isPaused = true,
        pausedBy = pausedBy,
        playerPausesRemaining = if (isPlayer) pausesRemaining else state.playerPausesRemaining,
        opponentPausesRemaining = if (!isPlayer) pausesRemaining else state.opponentPausesRemaining
    )

    /**
     * Clears the pause and any pending request set by setResumeRequested, and restarts the turn
     * timer at remainingSeconds.
     */
    override fun onGameResumed(state: DuelState, remainingSeconds: Int) = state.copy(
        isPaused = false,
        pausedBy = null,
        resumeRequested = false,
        turnTimeRemaining = remainingSeconds
    )

    override fun setResumeRequested(state: DuelState, requested: Boolean) =
        state.copy(resumeRequested = requested)

    /**
     * The first roll draws all five dice from 1..6 and ignores kept flags; later rolls keep dice
     * whose flag is true and redraw the rest. For example, kept [T,F,T,T,F] redraws dice 1 and 4.
     * The roll count rises by one with no cap here, and all dice are marked kept again, as in
     * onRollResult.
     */
    override fun localRoll(state: DuelState, firstRoll: Boolean): DuelState {
        val newDice = IntArray(5) { i ->
            if (firstRoll) {
                (1..6).random()
            } else {
                if (state.playerKeptDice[i]) state.playerDice[i] else (1..6).random()
            }
        }

        return state.copy(
            playerDice = newDice,
            playerRollCount = state.playerRollCount + 1,
            playerKeptDice = BooleanArray(5) { true }
        )
    }

    /**
     * Works on a copy, so the previous state's array is not changed in place; an index outside the
     * array throws ArrayIndexOutOfBoundsException.
     */
    override fun toggleDie(state: DuelState, index: Int): DuelState {
        val newKeptDice = state.playerKeptDice.copyOf()
        newKeptDice[index] = !newKeptDice[index]
        return state.copy(playerKeptDice = newKeptDice)
    }

    /**
     * True when at least one die has been released; with all dice kept, as after every roll,
     * nothing is to be rerolled.
     */
    override fun hasToReroll(state: DuelState): Boolean {
        return state.playerKeptDice.any { !it }
    }

    /**
     * Feeds the opponent grid to the bot, since bot moves land on opponentGrid in applyBotMove; a
     * BotWrapper that does not implement ZenviNexBotRestorableWrapper is skipped without error.
     */
    override fun restoreBotState(bot: BotWrapper, state: DuelState) {
        (bot as? ZenviNexBotRestorableWrapper)?.restoreBotState(
            state.opponentGrid.cellScores,
            state.opponentGrid.cellJouee
        )
    }

    override fun createBotWrapper(
        botLevel: Int,
        onBotRoll: (dice: IntArray, kept: BooleanArray, rollNum: Int) -> Unit,
        onBotMove: (row: Int, col: Int, score: Int, dice: IntArray) -> Unit,
        onBotTurnEnd: () -> Unit
    ): BotWrapper {
        // Forwards BotPlayer roll, move and turn-end events to the given callbacks and drops
        // announcements. The returned object also implements ZenviNexBotRestorableWrapper, so
        // restoreBotState can reach restoreState.
        val adaptedPlayer = BotPlayer(GameMode.ZENVINEX, botLevel)
        adaptedPlayer.listener = object : BotPlayer.BotListener {
            override fun onBotRoll(diceValues: IntArray, keptDice: BooleanArray, rollCount: Int) {
                onBotRoll(diceValues, keptDice, rollCount)
            }
            override fun onBotMove(row: Int, column: Int, score: Int, diceValues: IntArray) {
                onBotMove(row, column, score, diceValues)
            }
            override fun onBotAnnounce(row: Int, column: Int) {}
            override fun onBotTurnEnd() {
                onBotTurnEnd()
            }
        }
        return object : BotWrapper, ZenviNexBotRestorableWrapper {
            override fun playTurn(scope: CoroutineScope) {
                adaptedPlayer.playTurn(scope)
            }
            override fun restoreBotState(oppCellScores: IntArray, oppCellJouee: IntArray) {
                adaptedPlayer.restoreState(oppCellScores, oppCellJouee)
            }
        }
    }

    /**
     * Unlike onOpponentMove, this leaves the opponent's dice and roll count alone; onBotTurnEnd
     * clears them.
     */
    override fun applyBotMove(state: DuelState, row: Int, col: Int, score: Int): DuelState {
        val newOpponentGrid = state.opponentGrid.placeScore(row, col, score)
        return state.copy(
            opponentGrid = newOpponentGrid,
            opponentScore = newOpponentGrid.getTotalScore()
        )
    }

    /**
     * Hands the turn back to the player and advances moveCount. The game ends once the new count
     * exceeds totalMoves: moveCount 140 becomes 141 > 140 and ends the game, while 139 becomes 140
     * and play continues.
     */
    override fun onBotTurnEnd(state: DuelState) = state.copy(
        isPlayerTurn = true,
        moveCount = state.moveCount + 1,
        opponentDice = IntArray(5),
        opponentRollCount = 0,
        isGameOver = state.moveCount + 1 > totalMoves
    )

    /**
     * Stores copies, so later changes the bot makes to its own arrays do not reach the state.
     */
    override fun onBotRoll(
        state: DuelState,
        diceValues: IntArray,
        keptDice: BooleanArray,
        rollCount: Int
    ) = state.copy(
        opponentDice = diceValues.copyOf(),
        opponentRollCount = rollCount,
        opponentKeptDice = keptDice.copyOf()
    )

    /**
     * The result is what sendMoveAndEndTurn sends as gridScores.
     */
    override fun playerGridToFlatScores(state: DuelState): IntArray {
        val grid = state.playerGrid
        // Unplayed cells become -1. This is the new format that reconstructZenviNexGridFromScores
        // detects, so a played 0 survives a round trip.
        return IntArray(grid.cellScores.size) { i ->
            if (grid.cellJouee[i] == 1) grid.cellScores[i] else -1
        }
    }

    override fun isScoreValid(score: Int) = ApiConfig.isScoreValid("ZENVINEX", score)

    override fun formatScoreDataJson(state: DuelState): String {
        val data = GameScoreFormatter.formatZenviNexDuel(state.playerGrid, state.playerScore)
        return GameScoreFormatter.toJson(data)
    }

    /**
     * Produces 114 values in row order, with -1 for column 0 and the raw stored score elsewhere,
     * total rows included. Unlike playerGridToFlatScores, it ignores cellJouee, so an unplayed
     * cell and a played 0 look the same.
     */
    override fun buildLocalCellScores(state: DuelState): List<Int> {
        val scores = mutableListOf<Int>()
        for (ligne in 0 until ROWS) {
            for (col in 0 until COLS) {
                if (col == 0) {
                    scores.add(-1)
                } else {
                    scores.add(state.playerGrid.cellScores[col + ligne * COLS])
                }
            }
        }
        return scores
    }

    override fun detectRemarkableScore(row: Int, col: Int, score: Int): String? {
        // Zero or negative scores are never remarkable. Otherwise, the row alone decides the
        // label, whatever the column; for example, row 15 with score 50 gives "YAMS".
        if (score <= 0) return null
        return when (row) {
            11 -> "CARRE"
            15 -> "YAMS"
            9 -> "FULL"
            10 -> "SUITE"
            8 -> "BRELAN"
            14 -> "MOINS_8"
            else -> null
        }
    }

    /**
     * Reads row 7 (index 42 + col), which updateColumnTotals writes as 30 or 0; an index past the
     * end of the array gives 0.
     */
    override fun getBonusScore(state: DuelState, col: Int): Int {
        val bonusIndex = 42 + col
        return if (bonusIndex in state.playerGrid.cellScores.indices) {
            state.playerGrid.cellScores[bonusIndex]
        } else 0
    }

    /**
     * Same lookup as getBonusScore, but on the opponent grid.
     */
    override fun getOpponentBonusScore(state: DuelState, col: Int): Int {
        val bonusIndex = 42 + col
        return if (bonusIndex in state.opponentGrid.cellScores.indices) {
            state.opponentGrid.cellScores[bonusIndex]
        } else 0
    }

    /**
     * An index beyond the chosen list gives null.
     */
    override fun getColumnName(col: Int): String? {
        val names = localizedColumnNames ?: defaultColumnNames
        return names.getOrNull(col)
    }

    /**
     * Returns whatever GameCacheUtils restores; createRestoredState later casts it.
     */
    override fun restoreFromCache(sessionId: String): Any? =
        GameCacheUtils.restoreDuelZenviNexGame(sessionId)

    override fun saveToCache(sessionId: String, state: DuelState, playerId: String): String? {
        // Finished games are not cached and give null; otherwise, the result of GameCacheUtils is
        // passed through.
        if (state.isGameOver) return null
        return GameCacheUtils.saveDuelZenviNexGame(
            sessionId = sessionId,
            playerGrid = state.playerGrid,
            opponentGrid = state.opponentGrid,
            playerDice = state.playerDice,
            playerKeptDice = state.playerKeptDice,
            playerRollCount = state.playerRollCount,
            opponentDice = state.opponentDice,
            opponentKeptDice = state.opponentKeptDice,
            opponentRollCount = state.opponentRollCount,
            playerScore = state.playerScore,
            opponentScore = state.opponentScore,
            isPlayerTurn = state.isPlayerTurn,
            moveCount = state.moveCount,
            opponentName = state.opponentName,
            botLevel = state.botLevel,
            gameId = state.gameId,
            playerId = playerId
        )
    }

    override fun deleteFromCache(sessionId: String) {
        GameCacheUtils.deleteGame(sessionId)
    }

    /**
     * gameIdOverride takes precedence over the state's id; a botLevel of 0 or more marks the game
     * as BOT, and anything negative marks it as MULTI.
     */
    override fun buildBackendCacheRequest(
        state: DuelState,
        stateJson: String,
        gameIdOverride: String?
    ) = SaveGameCacheRequest(
        gameId = gameIdOverride ?: state.gameId,
        gameType = "ZENVINEX",
        gameMode = if (state.botLevel >= 0) "BOT" else "MULTI",
        stateJson = stateJson,
        currentMove = state.moveCount,
        totalMoves = 140,
        previewScore = state.playerScore
    )

    override fun getDuelPointsResult(state: DuelState): Pair<Float, Float> {
        var playerPoints = 0f
        var opponentPoints = 0f

        // Pour chaque colonne de jeu (1-5, la colonne 0 est exclue)
        // Total de chaque colonne : indices 108+1..108+5
        for (col in 1..5) {
            val pts = ScoreCalculator.getDuelColumnPoints(col)
            val playerScore = state.playerGrid.cellScores[108 + col]
            val opponentScore = state.opponentGrid.cellScores[108 + col]

            // Each of columns 1 to 5 is decided on its column total at row 18. The higher total
            // wins that column's points, and a tie splits them; for example, a column worth 3
            // points that is tied gives 1.5 to each side.
            when {
                playerScore > opponentScore -> playerPoints += pts
                opponentScore > playerScore -> opponentPoints += pts
                else -> {
                    playerPoints += pts / 2f
                    opponentPoints += pts / 2f
                }
            }
        }

        return Pair(playerPoints, opponentPoints)
    }

    /**
     * Reconstitue une grille ZenviNex depuis un tableau flat de scores.
     * Nouveau format : -1 = non jouée, valeur >= 0 = jouée avec ce score.
     * Support rétrocompatible avec l'ancien format (0 = non jouée).
     */
    private fun reconstructZenviNexGridFromScores(scores: IntArray): DuelGridState {
        val newGrid = IntArray(ROWS * COLS)
        val jouee = IntArray(ROWS * COLS)

        // Arrays shorter than 114 entries are not read at all and yield a fresh initial grid.
        if (scores.size < ROWS * COLS) return createInitialGridState()

        // Détecter le format : nouveau (-1 = non jouée) ou ancien (0 = non jouée)
        val hasNewFormat = scores.any { it == -1 }

        // Partie haute + basse : colonnes 1-5
        // Les lignes 6 et 7 (total haut, bonus) sont ignorées : elles sont recalculées ensuite
        val playableRows = listOf(0, 1, 2, 3, 4, 5, 8, 9, 10, 11, 12, 13, 14, 15)
        // A single -1 anywhere switches to the new format, where 0 is a played zero. With no -1 at
        // all, zeros count as unplayed, so that cell comes back empty. Column 0 of the input is
        // never read.
        for (ligne in playableRows) {
            for (col in 1..5) {
                val idx = col + ligne * COLS
                val score = scores[idx]
                if (hasNewFormat) {
                    if (score >= 0) {
                        newGrid[idx] = score
                        jouee[idx] = 1
                    }
                    // score == -1 → non jouée, les cellules restent à 0/0
                } else {
                    if (score > 0) {
                        newGrid[idx] = score
                        jouee[idx] = 1
                    }
                }
            }
        }

        // Recalculer les totaux
        for (col in 1..5) {
            // Totals come from the rebuilt cells only, so any totals present in the input are
            // discarded.
            updateColumnTotals(newGrid, jouee, col)
        }

        // Descendant/Montant : case libre suivante (pas forcément chronologique)
        // Sans case libre : ligne 16 pour Descendant, ligne -1 pour Montant
        val freeRows = listOf(0, 1, 2, 3, 4, 5, 8, 9, 10, 11, 12, 13, 14, 15)
        // Descendant's next cell is its first unplayed row from the top, and Montant's is its
        // first unplayed row from the bottom, both as flat indices; for example, Descendant with
        // rows 0 and 1 played gives 2 + 2 * 6 = 14. The defaults are 98 = 2 + 16 * 6 and -3 = 3 -
        // 6.
        val colDescendre = freeRows.firstOrNull { ligne -> jouee[2 + ligne * COLS] == 0 }?.let { 2 + it * COLS } ?: 98
        val colMonter = freeRows.reversed().firstOrNull { ligne -> jouee[3 + ligne * COLS] == 0 }?.let { 3 + it * COLS } ?: -3

        val jouable = IntArray(ROWS * COLS)
        for (ligne in playableRows) {
            // Libre, Sec and Annoncé (columns 1, 4 and 5) allow every unplayed playable cell,
            // while Descendant and Montant allow only the one next cell set below.
            for (col in listOf(1, 4, 5)) {
                val idx = col + ligne * COLS
                if (jouee[idx] == 0) jouable[idx] = 1
            }
        }
        colDescendre.takeIf { it in 0..<ROWS * COLS && jouee[it] == 0 }?.let { jouable[it] = 1 }
        // -3, used when Montant has no free cell, fails the range check, so no cell of that column
        // is marked playable.
        colMonter.takeIf { it in 0..<ROWS * COLS && jouee[it] == 0 }?.let { jouable[it] = 1 }

        // The two next-cell indices are returned with the arrays, sentinel values included.
        return DuelGridState(newGrid, jouee, jouable, colDescendre, colMonter)
    }

    /**
     * Writes rows 6, 7, 16, 17 and 18 of one column in place, reading only rows 0-5 and 8-15. For
     * example, an upper sum of 63 gives bonus 30 and report 93, and a lower sum of 120 then gives
     * a column total of 213. An upper sum of exactly 60 earns no bonus.
     */
    private fun updateColumnTotals(scores: IntArray, jouee: IntArray, col: Int) {
        // Total Partie Haute
        var totalHaut = 0
        for (ligne in 0..5) totalHaut += scores[col + ligne * COLS]
        scores[col + 36] = totalHaut

        // Bonus = +30 si Total Partie Haute > 60
        val bonus = if (totalHaut > 60) 30 else 0
        scores[col + 42] = bonus

        // Total Partie Basse
        var totalBas = 0
        for (ligne in 8..15) totalBas += scores[col + ligne * COLS]
        scores[col + 96] = totalBas

        // Report Partie Basse = (Total Partie Haute + Bonus)
        val report = totalHaut + bonus
        scores[col + 102] = report

        // Total de la colonne = Total Partie Basse + Report partie Basse
        val totalColonne = totalBas + report
        scores[col + 108] = totalColonne
    }
}
