/*
 * Adapts a classic two-column dice duel to the generic duel engine, translating between its own
 * grids, dice arrays and lists and the shared DuelCommonData shape. Each state callback takes a
 * ClassicDuelState and returns a new one built with copy(). A game starts from createInitialState
 * or createRestoredState. Network events (turn changes, rolls, moves, full syncs, timers, pauses)
 * and local actions (localRoll, toggleDie) then each produce the next state. Bot games route the
 * bot's callbacks through createBotWrapper into applyBotMove, onBotRoll and onBotTurnEnd. Grids
 * move to and from a 20-slot flat array for sync, with left rows at 0..9, right rows at 10..19,
 * and -1 marking a playable cell not yet played.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import kotlinx.coroutines.CoroutineScope
import net.syveria.chris.zenvinex.game.BotWrapper
import net.syveria.chris.zenvinex.game.ClassicBotPlayer
import net.syveria.chris.zenvinex.game.DuelCommonData
import net.syveria.chris.zenvinex.game.DuelGameEngine
import net.syveria.chris.zenvinex.network.ApiConfig
import net.syveria.chris.zenvinex.network.models.SaveGameCacheRequest
import net.syveria.chris.zenvinex.ui.game.ClassicGameEngine
import net.syveria.chris.zenvinex.ui.game.ClassicScoreGridState
import net.syveria.chris.zenvinex.ui.game.DuelClassicRestoreData
import net.syveria.chris.zenvinex.ui.game.GameCacheUtils
import net.syveria.chris.zenvinex.ui.game.GameScoreFormatter
import net.syveria.chris.zenvinex.ui.screens.ClassicDuelState

/**
 * Engine de jeu duel pour le YAMS Classique.
 *
 * Moteur qui traduit entre les types spécifiques au jeu
 * (IntArray, List<Int>, etc.) et les types communs
 * de l'abstraction [DuelCommonData].
 */
class ClassicDuelEngine : DuelGameEngine<ClassicDuelState> {

    /**
     * totalMoves is compared with moveCount in onBotTurnEnd to end bot games, and is sent as the
     * backend total in buildBackendCacheRequest.
     */
    override val gameType = "CLASSIC"
    override val totalMoves = 28
    override val apiConfigMode = "CLASSIC"
    override val columnCount = 2

    /** Noms de colonnes localisés. */
    private var localizedColumnNames: List<String>? = null

    /**
     * When names have been set, getColumnName uses only this list and returns null for an index
     * outside it, with no fallback to the built-in names.
     */
    override fun getLocalizedColumnNames(): List<String>? = localizedColumnNames
    override fun setLocalizedColumnNames(names: List<String>?) { localizedColumnNames = names }

    // =====================================================================
    // Données communes
    // =====================================================================

    override fun extractCommonData(state: ClassicDuelState): DuelCommonData {
        // A field-for-field projection with no grid data, so the shared layer sees only totals,
        // dice and turn, timer and pause fields. The dice arrays are passed as the same array
        // objects held by the state.
        return DuelCommonData(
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
    }

    // =====================================================================
    // Cycle de vie du jeu
    // =====================================================================

    override fun createInitialState(
        gameId: String,
        isVsBot: Boolean,
        botLevel: Int,
        playerName: String,
        playerPhotoUrl: String?,
        opponentName: String,
        isPlayerTurn: Boolean,
        opponentPhotoUrl: String?
    ): ClassicDuelState {
        // Two separate calls give each player an independent empty grid, so placing a score on one
        // never touches the other.
        val playerGrid = ClassicGameEngine.createEmptyGrid()
        val opponentGrid = ClassicGameEngine.createEmptyGrid()
        return ClassicDuelState(
            gameId = gameId,
            isVsBot = isVsBot,
            botLevel = botLevel,
            playerName = playerName,
            playerPhotoUrl = playerPhotoUrl,
            opponentName = opponentName,
            opponentPhotoUrl = opponentPhotoUrl,
            isPlayerTurn = isPlayerTurn,
            playerGrid = playerGrid,
            opponentGrid = opponentGrid
            // playerScore/opponentScore/moveCount viennent du defaults de ClassicDuelState
        )
    }

    /**
     * restoredData must be a DuelClassicRestoreData, because the unchecked as cast throws
     * ClassCastException for any other type.
     */
    override fun createRestoredState(
        restoredData: Any,
        botLevel: Int,
        playerName: String,
        playerPhotoUrl: String?,
        opponentName: String
    ): ClassicDuelState {
        val r = restoredData as DuelClassicRestoreData

        // Bundles the saved lists as they are. totalScore is taken from the saved player or
        // opponent score, not recomputed, unlike reconstructClassicGridFromScores which rebuilds
        // subtotals and totals.
        fun reconstructGrid(leftScores: List<Int>, rightScores: List<Int>,
                            leftPlayed: List<Boolean>, rightPlayed: List<Boolean>,
                            total: Int): ClassicScoreGridState {
            return ClassicScoreGridState(
                leftScores = leftScores,
                rightScores = rightScores,
                leftPlayed = leftPlayed,
                rightPlayed = rightPlayed,
                totalScore = total
            )
        }

        // Null cells in the saved score lists become 0. The played lists, not the score, decide
        // whether a 0 is a real placement.
        val playerGrid = reconstructGrid(
            r.playerLeftScores.map { it ?: 0 }, r.playerRightScores.map { it ?: 0 },
            r.playerLeftPlayed, r.playerRightPlayed,
            r.playerScore
        )
        val opponentGrid = reconstructGrid(
            r.opponentLeftScores.map { it ?: 0 }, r.opponentRightScores.map { it ?: 0 },
            r.opponentLeftPlayed, r.opponentRightPlayed,
            r.opponentScore
        )

        // isVsBot is true only when the saved gameId is "bot". A saved botLevel of -1 with
        // argument 3 gives 3, while a saved 2 stays 2. An empty saved opponent name falls back to
        // the argument. Timer, timeout and pause fields are not restored and take the
        // ClassicDuelState defaults.
        return ClassicDuelState(
            gameId = r.gameId,
            isVsBot = r.gameId == "bot",
            botLevel = if (r.botLevel >= 0) r.botLevel else botLevel,
            playerName = playerName,
            playerPhotoUrl = playerPhotoUrl,
            opponentName = r.opponentName.ifEmpty { opponentName },
            isPlayerTurn = r.isPlayerTurn,
            playerGrid = playerGrid,
            opponentGrid = opponentGrid,
            playerDice = r.playerDice,
            opponentDice = r.opponentDice,
            playerKeptDice = r.playerKeptDice,
            opponentKeptDice = r.opponentKeptDice,
            playerRollCount = r.playerRollCount,
            opponentRollCount = r.opponentRollCount,
            playerScore = r.playerScore,
            opponentScore = r.opponentScore,
            moveCount = r.moveCount
        )
    }

    /**
     * When the turn comes to the player, their dice reset to five zeros, all kept flags become
     * false and the roll count becomes 0, so the next localRoll counts as a first roll. When the
     * turn goes to the opponent, the player's dice are left unchanged. Opponent dice are never
     * touched here.
     */
    override fun onTurnChanged(
        state: ClassicDuelState,
        myTurn: Boolean,
        turnNumber: Int
    ): ClassicDuelState {
        return state.copy(
            isPlayerTurn = myTurn,
            moveCount = turnNumber,
            playerDice = if (myTurn) IntArray(5) else state.playerDice,
            playerKeptDice = if (myTurn) BooleanArray(5) else state.playerKeptDice,
            playerRollCount = if (myTurn) 0 else state.playerRollCount
        )
    }

    // =====================================================================
    // Cycle de jeu — Dés
    // =====================================================================

    override fun onOpponentRoll(
        state: ClassicDuelState,
        diceValues: IntArray,
        keptDice: BooleanArray,
        rollNumber: Int
    ): ClassicDuelState {
        // The opponent's arrays are stored as given, without copying, unlike onBotRoll, which
        // copies them.
        return state.copy(opponentDice = diceValues, opponentKeptDice = keptDice, opponentRollCount = rollNumber)
    }

    /**
     * After every roll all five dice are marked kept. The player must toggle dice off to choose
     * what to reroll, and hasToReroll reports whether they did.
     */
    override fun onRollResult(
        state: ClassicDuelState,
        diceValues: IntArray,
        rollNumber: Int
    ): ClassicDuelState {
        return state.copy(
            playerDice = diceValues,
            playerKeptDice = BooleanArray(5) { true },
            playerRollCount = rollNumber
        )
    }

    // =====================================================================
    // Cycle de jeu — Placement / Sync
    // =====================================================================

    override fun onOpponentMove(
        state: ClassicDuelState,
        row: Int,
        column: Int,
        score: Int
    ): ClassicDuelState {
        // Column 0 places in the left column, and any other value places in the right.
        val opponentGrid = if (column == 0) {
            ClassicGameEngine.placeLeftScore(row, score, state.opponentGrid)
        } else {
            ClassicGameEngine.placeRightScore(row, score, state.opponentGrid)
        }
        // After the opponent places a score, their dice are cleared and their roll count is 0.
        // Their kept flags, isPlayerTurn and moveCount stay as they were.
        return state.copy(
            opponentGrid = opponentGrid,
            opponentScore = opponentGrid.totalScore,
            opponentDice = IntArray(5),
            opponentRollCount = 0
        )
    }

    /**
     * An empty score array keeps the current grid for that side. A non-empty array shorter than 20
     * gives an empty grid. Both scores are then taken from the grid totals rather than from any
     * separate field.
     */
    override fun onGameSync(
        state: ClassicDuelState,
        isMyTurn: Boolean,
        turnNumber: Int,
        diceValues: IntArray,
        keptDice: BooleanArray,
        rollCount: Int,
        myGridScores: IntArray,
        opponentGridScores: IntArray
    ): ClassicDuelState {
        // Reconstruire les grilles depuis les flat scores si disponibles
        val newPlayerGrid = if (myGridScores.isNotEmpty()) {
            reconstructClassicGridFromScores(myGridScores)
        } else {
            state.playerGrid
        }

        val newOpponentGrid = if (opponentGridScores.isNotEmpty()) {
            reconstructClassicGridFromScores(opponentGridScores)
        } else {
            state.opponentGrid
        }

        // Only the side whose turn it is receives the synced dice. A dice or kept array shorter
        // than 5 is replaced by zeros or all-false, and the other side's dice stay as they were.
        if (isMyTurn) {
            return state.copy(
                isPlayerTurn = true,
                moveCount = turnNumber,
                playerDice = if (diceValues.size >= 5) diceValues else IntArray(5),
                playerKeptDice = if (keptDice.size >= 5) keptDice else BooleanArray(5),
                playerRollCount = rollCount,
                playerGrid = newPlayerGrid,
                playerScore = newPlayerGrid.totalScore,
                opponentGrid = newOpponentGrid,
                opponentScore = newOpponentGrid.totalScore
            )
        } else {
            return state.copy(
                isPlayerTurn = false,
                moveCount = turnNumber,
                opponentDice = if (diceValues.size >= 5) diceValues else IntArray(5),
                opponentKeptDice = if (keptDice.size >= 5) keptDice else BooleanArray(5),
                opponentRollCount = rollCount,
                playerGrid = newPlayerGrid,
                playerScore = newPlayerGrid.totalScore,
                opponentGrid = newOpponentGrid,
                opponentScore = newOpponentGrid.totalScore
            )
        }
    }

    // =====================================================================
    // Cycle de jeu — Gestion des pauses
    // =====================================================================

    override fun onTurnTimer(state: ClassicDuelState, remainingSeconds: Int, totalSeconds: Int): ClassicDuelState {
        // Overwrites both timer values on each tick. This method does no counting down of its own.
        return state.copy(turnTimeRemaining = remainingSeconds, turnTimeTotal = totalSeconds)
    }

    /**
     * Only the timed-out side's count is replaced. maxTimeouts is overwritten whichever side timed
     * out.
     */
    override fun onTurnTimeout(state: ClassicDuelState, isPlayer: Boolean, timeoutCount: Int, maxTimeouts: Int): ClassicDuelState {
        return state.copy(
            playerTimeoutCount = if (isPlayer) timeoutCount else state.playerTimeoutCount,
            opponentTimeoutCount = if (!isPlayer) timeoutCount else state.opponentTimeoutCount,
            maxTimeouts = maxTimeouts
        )
    }

    /**
     * Only sets the flag. Cache saving checks it, and saveToCache returns null once it is true.
     */
    override fun setGameOver(state: ClassicDuelState): ClassicDuelState {
        return state.copy(isGameOver = true)
    }

    /**
     * pausedBy is recorded for either side. pausesRemaining goes to the player when isPlayer is
     * true, otherwise to the opponent.
     */
    override fun onGamePaused(state: ClassicDuelState, pausedBy: String, pausesRemaining: Int, isPlayer: Boolean): ClassicDuelState {
        return state.copy(isPaused = true, pausedBy = pausedBy,
            playerPausesRemaining = if (isPlayer) pausesRemaining else state.playerPausesRemaining,
            opponentPausesRemaining = if (!isPlayer) pausesRemaining else state.opponentPausesRemaining)
    }

    /**
     * Resuming clears the pause, pausedBy and any pending resume request, and restarts the
     * countdown from remainingSeconds. turnTimeTotal is left as it was.
     */
    override fun onGameResumed(state: ClassicDuelState, remainingSeconds: Int): ClassicDuelState {
        return state.copy(turnTimeRemaining = remainingSeconds, isPaused = false, pausedBy = null, resumeRequested = false)
    }

    override fun setResumeRequested(state: ClassicDuelState, requested: Boolean): ClassicDuelState {
        return state.copy(resumeRequested = requested)
    }

    // =====================================================================
    // Actions joueur
    // =====================================================================

    override fun localRoll(state: ClassicDuelState, firstRoll: Boolean): ClassicDuelState {
        // A first roll ignores the kept flags and rolls all five dice. For later rolls, kept dice
        // [T,F,T,T,F] with values [3,5,3,3,1] keep the three 3s and reroll indices 1 and 4. Every
        // die is then marked kept again, and the roll count goes up by one.
        val newDice = if (firstRoll) {
            IntArray(5) { (1..6).random() }
        } else {
            IntArray(5) { i ->
                if (state.playerKeptDice[i]) state.playerDice[i] else (1..6).random()
            }
        }
        val newRollCount = state.playerRollCount + 1
        return state.copy(
            playerDice = newDice,
            playerRollCount = newRollCount,
            playerKeptDice = BooleanArray(5) { true }
        )
    }

    /**
     * The array is copied, so the previous state's flags are not changed. An index outside 0..4
     * throws ArrayIndexOutOfBoundsException.
     */
    override fun toggleDie(state: ClassicDuelState, index: Int): ClassicDuelState {
        val newKept = state.playerKeptDice.copyOf()
        newKept[index] = !newKept[index]
        return state.copy(playerKeptDice = newKept)
    }

    /**
     * True when at least one die is released. Every roll marks all dice kept, so this is false
     * right after a roll until the player toggles a die.
     */
    override fun hasToReroll(state: ClassicDuelState): Boolean {
        return state.playerKeptDice.any { !it }
    }

    // =====================================================================
    // Bot
    // =====================================================================

    override fun restoreBotState(bot: BotWrapper, state: ClassicDuelState) {
        // Reconstruire le tableau jouee[20] de l'état du bot depuis opponentGrid
        val botScores = IntArray(20)
        // Both arrays use the bot's 20-slot layout, with jouee holding 1 for played and 0 for
        // free. Slots 6..9 and 18..19 stay 0. Missing grid entries read as 0 or unplayed. If the
        // wrapper does not implement ClassicBotRestorableWrapper, the safe cast yields null and
        // nothing is restored.
        val botJouee = IntArray(20)

        // Colonne gauche : lignes 2..7 → botScores[0..5]
        for (row in 0..5) {
            val gridRow = row + 2
            botScores[row] = state.opponentGrid.leftScores.getOrElse(gridRow) { 0 }
            botJouee[row] = if (state.opponentGrid.leftPlayed.getOrElse(gridRow) { false }) 1 else 0
        }
        // Colonne droite : lignes 0..7 → botScores[10..17]
        for (row in 0..7) {
            botScores[10 + row] = state.opponentGrid.rightScores.getOrElse(row) { 0 }
            botJouee[10 + row] = if (state.opponentGrid.rightPlayed.getOrElse(row) { false }) 1 else 0
        }

        (bot as? ClassicBotRestorableWrapper)?.restoreBotState(botScores, botJouee)
    }

    /**
     * The listener turns the bot's isLeft flag into column index 0 or 1, and the wrapper turns a
     * column index back into isLeft. The returned object implements both BotWrapper and
     * ClassicBotRestorableWrapper, so restoreBotState's cast succeeds for wrappers made here.
     */
    override fun createBotWrapper(
        botLevel: Int,
        onBotRoll: (dice: IntArray, kept: BooleanArray, rollCount: Int) -> Unit,
        onBotMove: (row: Int, columnIndex: Int, score: Int, dice: IntArray) -> Unit,
        onBotTurnEnd: () -> Unit
    ): BotWrapper {
        val bot = ClassicBotPlayer(botLevel)
        bot.listener = object : ClassicBotPlayer.BotListener {
            override fun onBotRoll(diceValues: IntArray, keptDice: BooleanArray, rollCount: Int) {
                onBotRoll.invoke(diceValues, keptDice, rollCount)
            }

            override fun onBotMove(row: Int, isLeft: Boolean, score: Int, diceValues: IntArray) {
                val colIdx = if (isLeft) 0 else 1
                onBotMove.invoke(row, colIdx, score, diceValues)
            }

            override fun onBotTurnEnd() { onBotTurnEnd.invoke() }
        }
        return object : BotWrapper, ClassicBotRestorableWrapper {
            override fun playTurn(scope: CoroutineScope) = bot.playTurn(scope)
            /**
             * Only column 0 counts as left. Every other column index is passed to the bot as
             * right.
             */
            override fun recordOpponentMove(row: Int, col: Int, score: Int) {
                val isLeft = col == 0
                bot.recordOpponentMove(row, isLeft, score)
            }
            override fun restoreBotState(scores: IntArray, jouee: IntArray) {
                bot.restoreState(scores, jouee)
            }
        }
    }

    /**
     * Places the score in the opponent grid the same way onOpponentMove does, but leaves the bot's
     * dice and roll count in place. onBotTurnEnd clears them afterwards.
     */
    override fun applyBotMove(
        state: ClassicDuelState,
        row: Int,
        col: Int,
        score: Int
    ): ClassicDuelState {
        val newGrid = if (col == 0) {
            ClassicGameEngine.placeLeftScore(row, score, state.opponentGrid)
        } else {
            ClassicGameEngine.placeRightScore(row, score, state.opponentGrid)
        }
        return state.copy(
            opponentGrid = newGrid,
            opponentScore = newGrid.totalScore
        )
    }

    /**
     * Turn order is fixed: the turn always returns to the player. A moveCount of 27 becomes 28 and
     * the game continues, while 28 becomes 29, which exceeds totalMoves and ends the game.
     */
    override fun onBotTurnEnd(state: ClassicDuelState): ClassicDuelState {
        return state.copy(
            moveCount = state.moveCount + 1,
            isPlayerTurn = true,
            opponentDice = IntArray(5),
            opponentRollCount = 0,
            isGameOver = state.moveCount + 1 > totalMoves
        )
    }

    override fun onBotRoll(
        state: ClassicDuelState,
        diceValues: IntArray,
        keptDice: BooleanArray,
        rollCount: Int
    ): ClassicDuelState {
        // copyOf gives the state its own arrays, independent of the arrays the bot passed in.
        return state.copy(
            opponentDice = diceValues.copyOf(),
            opponentKeptDice = keptDice.copyOf(),
            opponentRollCount = rollCount
        )
    }

    // =====================================================================
    // Scorecard
    // =====================================================================

    override fun playerGridToFlatScores(state: ClassicDuelState): IntArray {
        // Uses the sentinel format described on classicGridToFlatScores, which
        // reconstructClassicGridFromScores reads back on the other side.
        return classicGridToFlatScores(state.playerGrid)
    }

    override fun isScoreValid(score: Int): Boolean {
        // Validity is decided by ApiConfig for the "CLASSIC" mode.
        return ApiConfig.isScoreValid(apiConfigMode, score)
    }

    override fun formatScoreDataJson(state: ClassicDuelState): String {
        // Only the player's own grid and score are serialised. Opponent data is not included.
        val scoreData = GameScoreFormatter.formatClassicDuel(state.playerGrid, state.playerScore)
        return GameScoreFormatter.toJson(scoreData)
    }

    /**
     * Always returns 20 entries, left rows 0..9 then right rows 0..9, using the raw stored values.
     * It uses no -1 sentinel and includes whatever rows 8 and 9 hold. Missing rows read as 0.
     */
    override fun buildLocalCellScores(state: ClassicDuelState): List<Int> {
        val grid = state.playerGrid
        val result = ArrayList<Int>(20)
        for (row in 0 until 10) result.add(grid.leftScores.getOrElse(row) { 0 })
        for (row in 0 until 10) result.add(grid.rightScores.getOrElse(row) { 0 })
        return result
    }

    // =====================================================================
    // Points de duel
    // =====================================================================

    override fun getDuelPointsResult(state: ClassicDuelState): Pair<Float, Float> {
        // Only delegates, so the result is the interface's default duel points calculation.
        return super.getDuelPointsResult(state)
    }

    // =====================================================================
    // Score remarkable + Bonus + Colonnes
    // =====================================================================

    override fun detectRemarkableScore(row: Int, col: Int, score: Int): String? {
        // Only a positive score in the right column can be remarkable, so a 0 placement gives
        // null. Right rows 4, 5 and 8 upward also give null.
        if (score <= 0) return null
        return when (col) {
            0 -> null // Pas de scores remarquables dans la colonne gauche
            else -> when (row) {
                0 -> "BRELAN"
                1 -> "FULL"
                2 -> "SUITE"
                3 -> "CARRE"
                6 -> "MOINS_8"
                7 -> "YAMS"
                else -> null
            }
        }
    }

    /**
     * col is ignored. The value is left row 9, which reconstructClassicGridFromScores fills with
     * 30 when the left subtotal exceeds 60 and 0 otherwise. The read throws if the list has fewer
     * than 10 entries.
     */
    override fun getBonusScore(state: ClassicDuelState, col: Int): Int {
        return state.playerGrid.leftScores[9]
    }

    override fun getOpponentBonusScore(state: ClassicDuelState, col: Int): Int {
        return state.opponentGrid.leftScores[9]
    }

    // =====================================================================
    // Colonnes
    // =====================================================================

    override fun getColumnName(col: Int): String? {
        // Without localized names, column 0 is "Gauche" and every other index, including negative
        // ones, is "Droite".
        val names = localizedColumnNames
        if (names != null) return names.getOrNull(col)
        return when (col) {
            0 -> "Gauche"
            else -> "Droite"
        }
    }

    // =====================================================================
    // Cache
    // =====================================================================

    override fun restoreFromCache(sessionId: String): Any? {
        // Returns whatever the cache holds, or null. A non-null result is what createRestoredState
        // later casts to DuelClassicRestoreData.
        return GameCacheUtils.restoreDuelClassicGame(sessionId)
    }

    override fun saveToCache(
        sessionId: String,
        state: ClassicDuelState,
        playerId: String
    ): String? {
        // Finished games are never cached, and the caller gets null instead of the cache result.
        if (state.isGameOver) return null
        return GameCacheUtils.saveDuelClassicGame(
            sessionId = sessionId,
            playerLeftScores = state.playerGrid.leftScores,
            playerRightScores = state.playerGrid.rightScores,
            playerLeftPlayed = state.playerGrid.leftPlayed,
            playerRightPlayed = state.playerGrid.rightPlayed,
            opponentLeftScores = state.opponentGrid.leftScores,
            opponentRightScores = state.opponentGrid.rightScores,
            opponentLeftPlayed = state.opponentGrid.leftPlayed,
            opponentRightPlayed = state.opponentGrid.rightPlayed,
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
        // Removal goes through GameCacheUtils keyed by the same sessionId used for saving.
        GameCacheUtils.deleteGame(sessionId)
    }

    override fun buildBackendCacheRequest(
        state: ClassicDuelState,
        stateJson: String,
        gameIdOverride: String?
    ): SaveGameCacheRequest {
        // The override wins when non-null. The mode is "BOT" whenever botLevel is 0 or more, and
        // "MULTI" otherwise. This is a different test from createRestoredState, which uses gameId
        // == "bot". previewScore is the player's own score.
        val gameId = gameIdOverride ?: state.gameId
        return SaveGameCacheRequest(
            gameType = "CLASSIC",
            gameMode = if (state.botLevel >= 0) "BOT" else "MULTI",
            gameId = gameId,
            stateJson = stateJson,
            currentMove = state.moveCount,
            totalMoves = totalMoves,
            previewScore = state.playerScore
        )
    }

    // =====================================================================
    // Internal helpers
    // =====================================================================

    /**
     * Convertit une ClassicScoreGridState en flat array IntArray(20) pour la synchronisation.
     *
     * Indices:
     * - scores[0..9] = playerRow 0..9 (column Gauche)
     * - scores[10..19] = playerRow 0..9 (column Droite)
     * - Sentinelle: -1 si la case est jouable mais non jouée
     */
    private fun classicGridToFlatScores(grid: ClassicScoreGridState): IntArray {
        // For a playable left row 2, unplayed gives -1 and played with 0 gives 0. Rows outside the
        // playable sets, such as subtotal rows, copy the stored value whether or not they are
        // flagged as played.
        val flat = IntArray(20)
        for (gridRow in 0 until 10) {
            // Left column (0)
            val leftPlayable = ClassicGameEngine.LEFT_PLAYABLE_ROWS.contains(gridRow)
            val leftPlayed = leftPlayable && grid.leftPlayed.getOrElse(gridRow) { false }
            flat[gridRow] = if (leftPlayed) {
                grid.leftScores.getOrElse(gridRow) { 0 }
            } else if (leftPlayable) {
                -1
            } else {
                // Ligne non jouable
                grid.leftScores.getOrElse(gridRow) { 0 }
            }

            // Right column (1)
            val rightPlayable = ClassicGameEngine.RIGHT_PLAYABLE_ROWS.contains(gridRow)
            val rightPlayed = rightPlayable && grid.rightPlayed.getOrElse(gridRow) { false }
            // Same rule for the right column, written 10 slots further on, so right row 3 lands at
            // index 13.
            flat[10 + gridRow] = if (rightPlayed) {
                grid.rightScores.getOrElse(gridRow) { 0 }
            } else if (rightPlayable) {
                -1
            } else {
                grid.rightScores.getOrElse(gridRow) { 0 }
            }
        }
        return flat
    }

    /**
     * Reconstruit une ClassicScoreGridState depuis un flat array IntArray(20).
     * Utilisé lors de la synchronisation pour restaurer les grilles des deux joueurs.
     *
     * Sentinelle pour les cases non remplies :
     * - Ancien format : tous les scores <= 0 → case vide
     * - Nouveau format : -1 = non rempli, >= 0 = score réel (y compris 0)
     *
     * On détecte le format en vérifiant s'il existe des valeurs -1.
     * Si aucun -1 n'est trouvé, on utilise l'ancien format (traiter tous les 0 comme non remplis).
     */
    private fun reconstructClassicGridFromScores(scores: IntArray): ClassicScoreGridState {
        // Any array shorter than 20 yields a fresh empty grid. Entries past index 19 are ignored.
        if (scores.size < 20) return ClassicGameEngine.createEmptyGrid()

        // Détecter le format : nouveau format utilise -1 comme sentinelle
        val hasSentinel = scores.any { it == -1 }

        // Start with every cell 0 and unplayed. Values in non-playable rows of the input are never
        // read, because rows 8 and 9 are recomputed below.
        val leftScores = MutableList(10) { 0 }
        val rightScores = MutableList(10) { 0 }
        val leftPlayed = MutableList(10) { false }
        val rightPlayed = MutableList(10) { false }

        for (gridRow in 0 until 10) {
            val leftFlat = scores[gridRow]       // columnIndex 0
            val rightFlat = scores[10 + gridRow] // columnIndex 1

            // In an array containing any -1, a 0 in a playable row means played with zero. In an
            // array with no -1, the same 0 leaves the cell unplayed.
            if (ClassicGameEngine.LEFT_PLAYABLE_ROWS.contains(gridRow)) {
                if (hasSentinel) {
                    // Nouveau format : -1 = non rempli, >= 0 = score réel
                    if (leftFlat >= 0) {
                        leftScores[gridRow] = leftFlat
                        leftPlayed[gridRow] = true
                    }
                } else {
                    // Ancien format : > 0 = score réel, 0 = non rempli
                    if (leftFlat > 0) {
                        leftScores[gridRow] = leftFlat
                        leftPlayed[gridRow] = true
                    }
                }
            }

            if (ClassicGameEngine.RIGHT_PLAYABLE_ROWS.contains(gridRow)) {
                if (hasSentinel) {
                    if (rightFlat >= 0) {
                        rightScores[gridRow] = rightFlat
                        rightPlayed[gridRow] = true
                    }
                } else {
                    if (rightFlat > 0) {
                        rightScores[gridRow] = rightFlat
                        rightPlayed[gridRow] = true
                    }
                }
            }
        }

        // Recalculer les sous-totaux et totaux de la grille reconstruite
        var leftSub = 0
        // Only playable rows are summed, so any stale subtotal or bonus values are excluded before
        // row 8 is overwritten.
        for (row in ClassicGameEngine.LEFT_PLAYABLE_ROWS) {
            leftSub += leftScores[row]
        }
        leftScores[8] = leftSub

        // Bonus
        val bonus = if (leftSub > 60) 30 else 0
        // The bonus needs a left subtotal strictly above 60: 61 gives 30, while 60 gives 0.
        leftScores[9] = bonus

        var rightSub = 0
        for (row in ClassicGameEngine.RIGHT_PLAYABLE_ROWS) {
            rightSub += rightScores[row]
        }
        // The right subtotal, stored in right row 8, likewise counts playable rows only.
        rightScores[8] = rightSub

        // Report du total de la colonne gauche (avec bonus)
        rightScores[9] = leftSub + bonus

        // Example: a left subtotal of 65 gives a bonus of 30, and a right subtotal of 120 gives
        // right row 9 = 95 and a total of 215.
        val totalScore = leftSub + bonus + rightSub

        // Played flags are true only for playable rows filled above, so non-playable rows always
        // come back unplayed.
        return ClassicScoreGridState(
            leftScores = leftScores,
            rightScores = rightScores,
            leftPlayed = leftPlayed,
            rightPlayed = rightPlayed,
            totalScore = totalScore
        )
    }
}
