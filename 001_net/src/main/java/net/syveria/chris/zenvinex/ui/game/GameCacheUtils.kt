/*
 * Converts the screen states of three dice games, solo and duel, to and from one flat record held
 * by a shared cache manager, so a left game can be picked up again. Each save flattens score grids
 * into integer lists, stores the five dice behind a placeholder at index 0, and tags the record
 * with a game type and mode. Each restore reads the record back, checks that its type and mode
 * match, and rebuilds grids, played cells and dice, filling entries missing from short lists with
 * defaults. For the Classic game the solo and duel layouts differ, so the mode check is what keeps
 * them apart. Duel saves also return the record as JSON, and listing and deleting saves go
 * straight to the cache manager.
 */
package net.syveria.chris.zenvinex.ui.game

import kotlin.random.Random
import kotlin.time.Clock
import kotlinx.serialization.json.Json
import net.syveria.chris.zenvinex.database.GameCacheManager
import net.syveria.chris.zenvinex.database.models.SavedGameMode
import net.syveria.chris.zenvinex.database.models.SavedGameState
import net.syveria.chris.zenvinex.database.models.SavedGameSummary
import net.syveria.chris.zenvinex.database.models.SavedGameType
import net.syveria.chris.zenvinex.ui.components.DiceState
import net.syveria.chris.zenvinex.ui.components.DiceZoneState
import net.syveria.chris.zenvinex.ui.components.ScoreCellState
import net.syveria.chris.zenvinex.ui.components.ScoreGridState
import net.syveria.chris.zenvinex.ui.screens.AllerRetourGameScreenState
import net.syveria.chris.zenvinex.ui.screens.ClassicGameScreenState
import net.syveria.chris.zenvinex.ui.screens.DuelGridState
import net.syveria.chris.zenvinex.ui.screens.GameScreenState

/**
 * Utilitaires pour la sauvegarde et restauration des parties en cache
 */
object GameCacheUtils {
    
    /**
     * Built on first use rather than when the object loads. Every save, restore, lookup and delete
     * below goes through this one manager, created from a default Settings store.
     */
    private val cacheManager by lazy {
        GameCacheManager.getInstance(com.russhwolf.settings.Settings())
    }
    
    /**
     * encodeDefaults = true makes fields that still hold their default values appear in the JSON
     * the duel saves return, so the string carries the whole record and not just the fields that
     * were set.
     */
    private val cacheJson = Json { encodeDefaults = true }
    
    /**
     * Génère un session ID unique
     */
    fun generateSessionId(): String {
        // The id joins the current epoch milliseconds with a random suffix, for example
        // game_<millis>_48213. nextInt excludes its upper bound, so the suffix runs from 10000 to
        // 99998 and always has five digits. Two calls in the same millisecond differ only if their
        // suffixes differ.
        val timestamp = Clock.System.now().toEpochMilliseconds()
        val random = Random.nextInt(10000, 99999)
        return "game_${timestamp}_$random"
    }
    
    /**
     * A game keeps the time of its first save as createdAt; each save refreshes only updatedAt.
     */
    private fun createdAt(sessionId: String): Long =
        cacheManager.getGame(sessionId)?.createdAt ?: Clock.System.now().toEpochMilliseconds()

    // ==================== WX-YAMS ====================
    
    /**
     * Sauvegarde l'état d'une partie WX-Yams
     */
    fun saveZenviNexGame(
        sessionId: String,
        state: GameScreenState,
        playedCells: Set<Pair<Int, Int>>,
        gameMode: SavedGameMode = SavedGameMode.SOLO,
        playerId: String = "",
        moveHistory: List<Int> = emptyList()
    ) {
        // Three parallel lists of 114 entries (19 rows by 6 columns), filled row-major so that
        // cell (row, col) lands at index row * 6 + col. restoreZenviNexGame reads them back with
        // the same formula.
        val scores = mutableListOf<Int>()
        val jouee = mutableListOf<Int>()
        val jouable = mutableListOf<Int>()
        
        repeat(19) { row ->
            repeat(6) { col ->
                val cell = state.scoreGrid.cells[row][col]
                // An empty cell is stored as 0, so the saved scores alone cannot tell a blank cell
                // from a zero score. On restore they are told apart by the played flags and the
                // sum rows.
                scores.add(cell.score ?: 0)
                // Played flags come from the playedCells argument, not from state.playedCells, so
                // the caller decides which set is written.
                jouee.add(if (playedCells.contains(Pair(row, col))) 1 else 0)
                // Playability is stored as 1 or 0 but restoreZenviNexGame does not read it back;
                // it marks every cell unplayable.
                jouable.add(if (cell.isPlayable) 1 else 0)
            }
        }
        
        // dice[0] est un placeholder, les vrais dés sont de l'index 1 à 5
        val dice = listOf(0) + state.diceZone.diceValues.toList()
        // With five dice, both lists hold six entries. A die is saved as kept when it is not
        // marked for reroll, and restore inverts this again to rebuild toReroll.
        val kept = listOf(false) + state.diceZone.dice.map { !it.toReroll }
        
        // Calculer colDes et colMon
        val colDes = calculateColDes(playedCells)
        // Both markers are derived from the played cells at save time rather than read from the
        // screen state; see calculateColDes and calculateColMon at the end.
        val colMon = calculateColMon(playedCells)
        
        // createdAt looks up the existing record before saveGame replaces it, so repeated saves
        // under one id keep the first save time. totalMoves is the constant 70 and currentMove
        // copies the screen's turn counter. An announced cell is flattened with the same row * 6 +
        // col formula, so (4, 2) becomes 26. -1 together with annBlock false means no
        // announcement.
        val savedState = SavedGameState(
            sessionId = sessionId,
            gameType = SavedGameType.ZENVINEX,
            gameMode = gameMode,
            createdAt = createdAt(sessionId),
            totalMoves = 70,
            currentMove = state.currentTurn,
            playerId = playerId,
            diceValues = dice,
            keptDice = kept,
            rollCount = state.diceZone.rollCount,
            playerScores = scores,
            playerJouee = jouee,
            playerJouable = jouable,
            previewScore = state.totalScore,
            colDes = colDes,
            colMon = colMon,
            annBlock = state.announcedCell != null,
            cellAnn = state.announcedCell?.let { it.first * 6 + it.second } ?: -1,
            moveHistory = moveHistory
        )
        
        // Storage is left to the cache manager. The first-save time depends on createdAt having
        // been read, while building the record above, before this call.
        cacheManager.saveGame(savedState)
    }
    
    /**
     * Restaure l'état d'une partie WX-Yams
     */
    fun restoreZenviNexGame(
        sessionId: String
    ): Pair<GameScreenState, Set<Pair<Int, Int>>>? {
        // Returns null when no save exists for the id, or when the save belongs to another game
        // type or is a duel (duel saves of the same type share the cache).
        val savedState = cacheManager.getGame(sessionId) ?: return null
        if (savedState.gameType != SavedGameType.ZENVINEX || savedState.gameMode != SavedGameMode.SOLO) return null
        
        // Reconstruire played cells
        val playedCells = mutableSetOf<Pair<Int, Int>>()
        // Cell (row, col) counts as played when entry row * 6 + col of playerJouee is 1. An index
        // past the end of a short or empty list counts as unplayed instead of throwing.
        repeat(19) { row ->
            repeat(6) { col ->
                val idx = row * 6 + col
                if (savedState.playerJouee.getOrElse(idx) { 0 } == 1) {
                    playedCells.add(Pair(row, col))
                }
            }
        }
        
        // Reconstruire scoreGrid
        val cells = List(19) { row ->
            List(6) { col ->
                val idx = row * 6 + col
                val score = savedState.playerScores.getOrElse(idx) { 0 }
                val played = playedCells.contains(Pair(row, col))
                // A missing score defaults to 0. A score is shown only for a played cell or a row
                // in GameEngine.SUM_ROWS; every other cell gets null so it shows blank, even when
                // 0 was saved. Each cell comes back with isPlayable false, whatever playerJouable
                // held.
                ScoreCellState(
                    score = if (played || GameEngine.SUM_ROWS.contains(row)) score else null,
                    isPlayable = false
                )
            }
        }
        
        // Reconstruire dice
        val diceValues = IntArray(5) { i -> savedState.diceValues.getOrElse(i + 1) { 0 } }
        // Index 0 of each saved list is the placeholder written by the save, so die i is read from
        // index i + 1. A die missing from the record gets value 0 and is treated as kept, so it is
        // not marked for reroll.
        val kept = BooleanArray(5) { i -> savedState.keptDice.getOrElse(i + 1) { true } }
        val dice = List(5) { i -> DiceState(
            value = diceValues[i],
            toReroll = !kept[i]
        )}
        
        // Reconstruire announced cell from cellAnn
        val announcedCell = if (savedState.annBlock && savedState.cellAnn >= 0) {
            // cellAnn is the row-major flat index written by saveZenviNexGame as row * 6 + col, so
            // dividing and taking the remainder by 6 inverts it. For example, 26 gives row 4,
            // column 2. A negative value, or annBlock false, restores no announced cell.
            val row = savedState.cellAnn / 6
            val col = savedState.cellAnn % 6
            Pair(row, col)
        } else null
        
        // Both totalScore fields come from previewScore, and maxRolls is fixed at 3. The restored
        // game always resumes on the player's turn and is never marked over. The returned pair
        // also carries the same playedCells set the state holds.
        val state = GameScreenState(
            diceZone = DiceZoneState(
                dice = dice,
                rollCount = savedState.rollCount,
                maxRolls = 3
            ),
            scoreGrid = ScoreGridState(
                cells = cells,
                totalScore = savedState.previewScore
            ),
            playedCells = playedCells,
            totalScore = savedState.previewScore,
            isMyTurn = true,
            isGameOver = false,
            announcedCell = announcedCell
        )
        
        return Pair(state, playedCells)
    }
    
    /**
     * The moves kept with a solo save, so a resumed game submits its whole move history.
     */
    fun restoreMoveHistory(sessionId: String): List<Int> =
        cacheManager.getGame(sessionId)?.moveHistory.orEmpty()

    // ==================== Utilitaires ====================
    
    fun deleteGame(sessionId: String) {
        // Removes the record for the id through the cache manager; no type or mode is checked
        // here.
        cacheManager.deleteGame(sessionId)
    }
    
    fun getRecoverableGames(
        gameType: SavedGameType? = null,
        playerId: String? = null
    ): List<SavedGameSummary> {
        // The cache manager applies the player filter and the game type filter runs here; a null
        // gameType keeps every type. Results are ordered by updatedAt descending, so the most
        // recently saved game comes first.
        return cacheManager.getSavedGameSummaries(playerId)
            .filter { gameType == null || it.gameType == gameType }
            .sortedByDescending { it.updatedAt }
    }
    
    // ==================== Classic Yams ====================
    
    /**
     * Sauvegarde l'état d'une partie Classic
     */
    fun saveClassicGame(
        sessionId: String,
        state: ClassicGameScreenState,
        gameMode: SavedGameMode = SavedGameMode.SOLO,
        playerId: String = "",
        moveHistory: List<Int> = emptyList()
    ) {
        // Only the rows named in ClassicGameEngine's two playable row lists are stored: all left
        // rows first, then all right rows, each in its list's order. restoreClassicGame maps back
        // by position in these lists, not by row number, so those row lists must not change
        // between a save and its restore.
        val scores = mutableListOf<Int>()
        val jouee = mutableListOf<Int>()
        
        ClassicGameEngine.LEFT_PLAYABLE_ROWS.forEach { row ->
            scores.add(state.scoreGrid.leftScores[row])
            jouee.add(if (state.scoreGrid.leftPlayed[row]) 1 else 0)
        }
        ClassicGameEngine.RIGHT_PLAYABLE_ROWS.forEach { row ->
            scores.add(state.scoreGrid.rightScores[row])
            jouee.add(if (state.scoreGrid.rightPlayed[row]) 1 else 0)
        }
        
        // Same dice layout as saveZenviNexGame: a placeholder at index 0, and the kept flag as the
        // inverse of toReroll.
        val dice = listOf(0) + state.diceZone.diceValues.toList()
        val kept = listOf(false) + state.diceZone.dice.map { !it.toReroll }
        
        // totalMoves is 14 here. No column markers or announcement are stored, and playerJouable
        // is left empty.
        val savedState = SavedGameState(
            sessionId = sessionId,
            gameType = SavedGameType.CLASSIC,
            gameMode = gameMode,
            createdAt = createdAt(sessionId),
            totalMoves = 14,
            currentMove = state.currentTurn,
            playerId = playerId,
            diceValues = dice,
            keptDice = kept,
            rollCount = state.diceZone.rollCount,
            playerScores = scores,
            playerJouee = jouee,
            playerJouable = emptyList(),
            previewScore = state.totalScore,
            moveHistory = moveHistory
        )
        
        cacheManager.saveGame(savedState)
    }
    
    /**
     * Restaure l'état d'une partie Classic
     */
    fun restoreClassicGame(
        sessionId: String
    ): ClassicGameScreenState? {
        // A missing record, or one of another type or mode, gives null rather than a partly filled
        // state.
        val savedState = cacheManager.getGame(sessionId) ?: return null
        // Only solo Classic records are accepted. Duel Classic records use fixed left and right
        // halves of ten entries each, a layout this decoder does not follow.
        if (savedState.gameType != SavedGameType.CLASSIC || savedState.gameMode != SavedGameMode.SOLO) return null
        
        // Reconstruire scores gauche et droite
        val leftScores = arrayOfNulls<Int>(10)
        // One array of ten per side, indexed by row. Rows outside the playable lists, and playable
        // rows not yet played, stay null and unplayed.
        val leftPlayed = BooleanArray(10)
        val rightScores = arrayOfNulls<Int>(10)
        val rightPlayed = BooleanArray(10)
        
        // Entry i of the saved lists belongs to the i-th row of LEFT_PLAYABLE_ROWS. A score is
        // copied only when its played flag is 1, so a 0 saved for an unplayed row leaves that row
        // blank.
        ClassicGameEngine.LEFT_PLAYABLE_ROWS.forEachIndexed { i, row ->
            val score = savedState.playerScores.getOrElse(i) { 0 }
            val played = savedState.playerJouee.getOrElse(i) { 0 } == 1
            if (played) {
                leftScores[row] = score
                leftPlayed[row] = true
            }
        }
        ClassicGameEngine.RIGHT_PLAYABLE_ROWS.forEachIndexed { i, row ->
            val idx = ClassicGameEngine.LEFT_PLAYABLE_ROWS.size + i
            val score = savedState.playerScores.getOrElse(idx) { 0 }
            val played = savedState.playerJouee.getOrElse(idx) { 0 } == 1
            if (played) {
                rightScores[row] = score
                rightPlayed[row] = true
            }
        }
        
        // Dice are read back exactly as in restoreZenviNexGame: skip the placeholder, default to
        // value 0 and kept.
        val diceValues = IntArray(5) { i -> savedState.diceValues.getOrElse(i + 1) { 0 } }
        val kept = BooleanArray(5) { i -> savedState.keptDice.getOrElse(i + 1) { true } }
        val dice = List(5) { i -> DiceState(
            value = diceValues[i],
            toReroll = !kept[i]
        )}
        
        // Null scores become 0 before the grid is built. leftPlayed and rightPlayed still record
        // which rows were actually played.
        val leftScoresList = leftScores.map { it ?: 0 }
        val rightScoresList = rightScores.map { it ?: 0 }
        
        return ClassicGameScreenState(
            diceZone = DiceZoneState(
                dice = dice,
                rollCount = savedState.rollCount,
                maxRolls = 3
            ),
            // The totals, bonus, report and score are recomputed as after a move.
            scoreGrid = ClassicGameEngine.recalculateTotals(ClassicScoreGridState(
                leftScores = leftScoresList,
                rightScores = rightScoresList,
                leftPlayed = leftPlayed.toList(),
                rightPlayed = rightPlayed.toList()
            )),
            isGameOver = false
        )
    }
    
    // ==================== Aller-Retour Yams ====================
    
    /**
     * Sauvegarde l'état d'une partie Aller-Retour
     */
    fun saveAllerRetourGame(
        sessionId: String,
        state: AllerRetourGameScreenState,
        gameMode: SavedGameMode = SavedGameMode.SOLO,
        playerId: String = "",
        moveHistory: List<Int> = emptyList()
    ) {
        // Same row-major packing as saveZenviNexGame but four columns wide, so cell (row, col)
        // lands at row * 4 + col in lists of 76 entries. Played flags come from state.playedCells.
        val scores = mutableListOf<Int>()
        val jouee = mutableListOf<Int>()
        
        repeat(19) { row ->
            repeat(4) { col ->
                val cell = state.scoreGrid.cells[row][col]
                scores.add(cell.score ?: 0)
                jouee.add(if (state.playedCells.contains(Pair(row, col))) 1 else 0)
            }
        }
        
        val dice = listOf(0) + state.diceZone.diceValues.toList()
        val kept = listOf(false) + state.diceZone.dice.map { !it.toReroll }
        
        // totalMoves is 42, playerJouable is empty, and no column markers or announcement are
        // stored.
        val savedState = SavedGameState(
            sessionId = sessionId,
            gameType = SavedGameType.ALLER_RETOUR,
            gameMode = gameMode,
            createdAt = createdAt(sessionId),
            totalMoves = 42,
            currentMove = state.currentTurn,
            playerId = playerId,
            diceValues = dice,
            keptDice = kept,
            rollCount = state.diceZone.rollCount,
            playerScores = scores,
            playerJouee = jouee,
            playerJouable = emptyList(),
            previewScore = state.totalScore,
            moveHistory = moveHistory
        )
        
        cacheManager.saveGame(savedState)
    }
    
    /**
     * Restaure l'état d'une partie Aller-Retour
     */
    fun restoreAllerRetourGame(
        sessionId: String
    ): Pair<AllerRetourGameScreenState, Set<Pair<Int, Int>>>? {
        val savedState = cacheManager.getGame(sessionId) ?: return null
        if (savedState.gameType != SavedGameType.ALLER_RETOUR || savedState.gameMode != SavedGameMode.SOLO) return null
        
        // Reconstruire played cells
        val playedCells = mutableSetOf<Pair<Int, Int>>()
        // Played cells are decoded with the same four-wide index; for example, cell (6, 1) is
        // entry 25.
        repeat(19) { row ->
            repeat(4) { col ->
                val idx = row * 4 + col
                if (savedState.playerJouee.getOrElse(idx) { 0 } == 1) {
                    playedCells.add(Pair(row, col))
                }
            }
        }
        
        // Reconstruire scoreGrid
        val cells = List(19) { row ->
            List(4) { col ->
                val idx = row * 4 + col
                val score = savedState.playerScores.getOrElse(idx) { 0 }
                val played = playedCells.contains(Pair(row, col))
                // Rows 6, 7, 16, 17 and 18 are listed here directly rather than taken from an
                // engine constant. Their scores are shown even when unplayed, while any other
                // unplayed cell comes back null.
                val isSumRow = row in listOf(6, 7, 16, 17, 18)
                ScoreCellState(
                    score = if (played || isSumRow) score else null,
                    isPlayable = false
                )
            }
        }
        
        val diceValues = IntArray(5) { i -> savedState.diceValues.getOrElse(i + 1) { 0 } }
        val kept = BooleanArray(5) { i -> savedState.keptDice.getOrElse(i + 1) { true } }
        val dice = List(5) { i -> DiceState(
            value = diceValues[i],
            toReroll = !kept[i]
        )}
        
        // Both total scores come from previewScore and isGameOver is false. The pair also returns
        // the played set that the state holds.
        val state = AllerRetourGameScreenState(
            diceZone = DiceZoneState(
                dice = dice,
                rollCount = savedState.rollCount,
                maxRolls = 3
            ),
            scoreGrid = AllerRetourScoreGridState(
                cells = cells,
                totalScore = savedState.previewScore
            ),
            playedCells = playedCells,
            totalScore = savedState.previewScore,
            isGameOver = false
        )
        
        return Pair(state, playedCells)
    }
    
    // ==================== Duel WX-Yams ====================
    
    /**
     * Sauvegarde un état complet de duel WX-Yams dans le cache.
     * Retourne aussi une String JSON du SavedGameState.
     */
    fun saveDuelZenviNexGame(
        sessionId: String,
        playerGrid: DuelGridState,
        opponentGrid: DuelGridState,
        playerDice: IntArray,
        playerKeptDice: BooleanArray,
        playerRollCount: Int,
        opponentDice: IntArray,
        opponentKeptDice: BooleanArray,
        opponentRollCount: Int,
        playerScore: Int,
        opponentScore: Int,
        isPlayerTurn: Boolean,
        moveCount: Int,
        opponentName: String,
        botLevel: Int = -1,
        gameId: String = "",
        playerId: String = "",
        opponentPlayerId: String = "",
        turnNumber: Int = 1,
        currentTurn: String = ""
    ): String? {
        // A non-negative botLevel marks a bot game: the mode becomes BOT, the opponent id is
        // cleared, and the level is kept as text in botDifficulty. The default -1 gives a MULTI
        // game instead.
        val isBot = botLevel >= 0
        // Each grid's flat arrays are copied as they are, with no repacking. Both dice sets get
        // the placeholder at index 0. The opponent's score goes into opponentMoveCount, which
        // restoreDuelZenviNexGame reads back as opponentScore. totalMoves is 140, twice the solo
        // value.
        val savedState = SavedGameState(
            sessionId = sessionId,
            gameType = SavedGameType.ZENVINEX,
            gameMode = if (isBot) SavedGameMode.BOT else SavedGameMode.MULTI,
            createdAt = createdAt(sessionId),
            totalMoves = 140,
            currentMove = moveCount,
            currentTurn = currentTurn,
            playerId = playerId,
            opponentPlayerId = if (isBot) "" else opponentPlayerId,
            turnNumber = turnNumber,
            diceValues = listOf(0) + playerDice.toList(),
            keptDice = listOf(false) + playerKeptDice.toList(),
            rollCount = playerRollCount,
            playerScores = playerGrid.cellScores.toList(),
            playerJouee = playerGrid.cellJouee.toList(),
            playerJouable = playerGrid.cellJouable.toList(),
            previewScore = playerScore,
            colDes = playerGrid.colDes,
            colMon = playerGrid.colMon,
            annBlock = playerGrid.annBlock,
            cellAnn = playerGrid.cellAnn,
            opponentName = opponentName,
            opponentScores = opponentGrid.cellScores.toList(),
            opponentJouee = opponentGrid.cellJouee.toList(),
            opponentJouable = opponentGrid.cellJouable.toList(),
            opponentMoveCount = opponentScore,
            isMyTurn = isPlayerTurn,
            gameId = gameId,
            botDifficulty = if (isBot) botLevel.toString() else "",
            opponentDiceValues = listOf(0) + opponentDice.toList(),
            opponentKeptDice = listOf(false) + opponentKeptDice.toList(),
            opponentRollCount = opponentRollCount,
            opponentColDes = opponentGrid.colDes,
            opponentColMon = opponentGrid.colMon
        )
        // The cache write happens before encoding and outside the try. If encoding fails, the
        // record stays saved; if saveGame throws, the exception reaches the caller.
        cacheManager.saveGame(savedState)
        
        // The JSON is the record just saved. A null result means only that encoding threw.
        return try {
            cacheJson.encodeToString(SavedGameState.serializer(), savedState)
        } catch (e: Exception) {
            null
        }
    }
    
    /**
     * Restaure un état de duel WX-Yams depuis le cache.
     * Retourne null si pas de sauvegarde valide.
     */
    fun restoreDuelZenviNexGame(sessionId: String): DuelZenviNexRestoreData? {
        val saved = cacheManager.getGame(sessionId) ?: return null
        // Duel saves share the ZENVINEX type with solo saves, so the mode check keeps a solo save
        // from being restored as a duel.
        if (saved.gameType != SavedGameType.ZENVINEX || saved.gameMode == SavedGameMode.SOLO) return null
        
        // The player's grid is rebuilt straight from the flat lists, including the column markers
        // and the announcement.
        val myGrid = DuelGridState(
            cellScores = saved.playerScores.toIntArray(),
            cellJouee = saved.playerJouee.toIntArray(),
            cellJouable = saved.playerJouable.toIntArray(),
            colDes = saved.colDes,
            colMon = saved.colMon,
            cellAnn = saved.cellAnn,
            annBlock = saved.annBlock
        )
        
        // The opponent's announcement is not part of the record, so it is reset to cellAnn 0 with
        // annBlock false.
        val opponentGrid = DuelGridState(
            cellScores = saved.opponentScores.toIntArray(),
            cellJouee = saved.opponentJouee.toIntArray(),
            cellJouable = saved.opponentJouable.toIntArray(),
            colDes = saved.opponentColDes,
            colMon = saved.opponentColMon,
            cellAnn = 0,
            annBlock = false
        )
        
        // dice[0] is placeholder, dice are at indices 1-5
        val myDice = IntArray(5) { i -> saved.diceValues.getOrElse(i + 1) { 0 } }
        // A kept flag missing from a short list defaults to true, so that die is not marked for
        // reroll. The opponent's dice below follow the same rules.
        val myKept = BooleanArray(5) { i -> saved.keptDice.getOrElse(i + 1) { true } }
        val myRoll = saved.rollCount
        val oppDice = IntArray(5) { i -> saved.opponentDiceValues.getOrElse(i + 1) { 0 } }
        val oppKept = BooleanArray(5) { i -> saved.opponentKeptDice.getOrElse(i + 1) { true } }
        val oppRoll = saved.opponentRollCount
        
        // botLevel is parsed back from botDifficulty. Text that is not a number, as written for a
        // MULTI game, gives -1.
        return DuelZenviNexRestoreData(
            opponentGrid = opponentGrid,
            playerGrid = myGrid,
            playerDice = myDice,
            playerKeptDice = myKept,
            playerRollCount = myRoll,
            opponentDice = oppDice,
            opponentKeptDice = oppKept,
            opponentRollCount = oppRoll,
            playerScore = saved.previewScore,
            opponentScore = saved.opponentMoveCount,
            isPlayerTurn = saved.isMyTurn,
            moveCount = saved.currentMove,
            opponentName = saved.opponentName,
            botLevel = saved.botDifficulty.toIntOrNull() ?: -1,
            gameId = saved.gameId
        )
    }
    
    // ==================== Duel Classic Yams ====================
    
    /**
     * Sauvegarde un état complet de duel Classic dans le cache.
     * Retourne aussi une String JSON du SavedGameState.
     */
    fun saveDuelClassicGame(
        sessionId: String,
        playerLeftScores: List<Int?>,
        playerRightScores: List<Int?>,
        playerLeftPlayed: List<Boolean>,
        playerRightPlayed: List<Boolean>,
        opponentLeftScores: List<Int?>,
        opponentRightScores: List<Int?>,
        opponentLeftPlayed: List<Boolean>,
        opponentRightPlayed: List<Boolean>,
        playerDice: IntArray,
        playerKeptDice: BooleanArray,
        playerRollCount: Int,
        opponentDice: IntArray,
        opponentKeptDice: BooleanArray,
        opponentRollCount: Int,
        playerScore: Int,
        opponentScore: Int,
        isPlayerTurn: Boolean,
        moveCount: Int,
        opponentName: String,
        botLevel: Int = -1,
        gameId: String = "",
        playerId: String = "",
        opponentPlayerId: String = "",
        turnNumber: Int = 1,
        currentTurn: String = ""
    ): String? {
        // Each side is packed as ten left entries and then ten right entries, twenty in all,
        // whatever the length of the input lists. An index past the end, or a null score, gives 0,
        // and a played flag is 1 only when it is true. For example, right row 3 lands at index 13.
        val isBot = botLevel >= 0
        val myScoresList = mutableListOf<Int>()
        val myJoueePacked = mutableListOf<Int>()
        val oppScoresList = mutableListOf<Int>()
        val oppJoueePacked = mutableListOf<Int>()
        
        for (i in 0 until 10) {
            myScoresList.add(playerLeftScores.getOrNull(i) ?: 0)
            myJoueePacked.add(if (playerLeftPlayed.getOrNull(i) == true) 1 else 0)
            oppScoresList.add(opponentLeftScores.getOrNull(i) ?: 0)
            oppJoueePacked.add(if (opponentLeftPlayed.getOrNull(i) == true) 1 else 0)
        }
        for (i in 0 until 10) {
            myScoresList.add(playerRightScores.getOrNull(i) ?: 0)
            myJoueePacked.add(if (playerRightPlayed.getOrNull(i) == true) 1 else 0)
            oppScoresList.add(opponentRightScores.getOrNull(i) ?: 0)
            oppJoueePacked.add(if (opponentRightPlayed.getOrNull(i) == true) 1 else 0)
        }
        
        // Same bot and multiplayer rules as saveDuelZenviNexGame. totalMoves is 28 and
        // playerJouable is empty.
        val savedState = SavedGameState(
            sessionId = sessionId,
            gameType = SavedGameType.CLASSIC,
            gameMode = if (isBot) SavedGameMode.BOT else SavedGameMode.MULTI,
            createdAt = createdAt(sessionId),
            totalMoves = 28,
            currentMove = moveCount,
            currentTurn = currentTurn,
            playerId = playerId,
            opponentPlayerId = if (isBot) "" else opponentPlayerId,
            turnNumber = turnNumber,
            diceValues = listOf(0) + playerDice.toList(),
            keptDice = listOf(false) + playerKeptDice.toList(),
            rollCount = playerRollCount,
            playerScores = myScoresList,
            playerJouee = myJoueePacked,
            playerJouable = emptyList(),
            previewScore = playerScore,
            opponentName = opponentName,
            opponentScores = oppScoresList,
            opponentJouee = oppJoueePacked,
            opponentMoveCount = opponentScore,
            isMyTurn = isPlayerTurn,
            gameId = gameId,
            botDifficulty = if (isBot) botLevel.toString() else "",
            opponentDiceValues = listOf(0) + opponentDice.toList(),
            opponentKeptDice = listOf(false) + opponentKeptDice.toList(),
            opponentRollCount = opponentRollCount
        )
        // As in saveDuelZenviNexGame, the record is written before encoding, so a null return
        // still leaves it in the cache.
        cacheManager.saveGame(savedState)
        
        return try {
            cacheJson.encodeToString(SavedGameState.serializer(), savedState)
        } catch (e: Exception) {
            null
        }
    }
    
    /**
     * Restaure un état de duel Classic depuis le cache.
     */
    fun restoreDuelClassicGame(sessionId: String): DuelClassicRestoreData? {
        val saved = cacheManager.getGame(sessionId) ?: return null
        if (saved.gameType != SavedGameType.CLASSIC || saved.gameMode == SavedGameMode.SOLO) return null
        
        // The first ten entries are the left side and the next ten the right side, matching
        // saveDuelClassicGame. Scores come back as 0 rather than null, so an unplayed row is known
        // only by its played flag.
        val myLeftScores = (0 until 10).map { saved.playerScores.getOrNull(it) ?: 0 }
        val myRightScores = (0 until 10).map { saved.playerScores.getOrNull(10 + it) ?: 0 }
        // A flag counts as played only when the entry equals 1; a missing entry gives false.
        val myLeftPlayed = (0 until 10).map { saved.playerJouee.getOrNull(it) == 1 }
        val myRightPlayed = (0 until 10).map { saved.playerJouee.getOrNull(10 + it) == 1 }
        val oppLeftScores = (0 until 10).map { saved.opponentScores.getOrNull(it) ?: 0 }
        val oppRightScores = (0 until 10).map { saved.opponentScores.getOrNull(10 + it) ?: 0 }
        val oppLeftPlayed = (0 until 10).map { saved.opponentJouee.getOrNull(it) == 1 }
        val oppRightPlayed = (0 until 10).map { saved.opponentJouee.getOrNull(10 + it) == 1 }
        
        // Dice and bot level are decoded as in restoreDuelZenviNexGame, and the opponent score
        // comes from opponentMoveCount.
        return DuelClassicRestoreData(
            opponentLeftPlayed = oppLeftPlayed,
            opponentRightPlayed = oppRightPlayed,
            opponentLeftScores = oppLeftScores,
            opponentRightScores = oppRightScores,
            playerLeftPlayed = myLeftPlayed,
            playerRightPlayed = myRightPlayed,
            playerLeftScores = myLeftScores,
            playerRightScores = myRightScores,
            playerDice = IntArray(5) { i -> saved.diceValues.getOrElse(i + 1) { 0 } },
            playerKeptDice = BooleanArray(5) { i -> saved.keptDice.getOrElse(i + 1) { true } },
            playerRollCount = saved.rollCount,
            opponentDice = IntArray(5) { i -> saved.opponentDiceValues.getOrElse(i + 1) { 0 } },
            opponentKeptDice = BooleanArray(5) { i -> saved.opponentKeptDice.getOrElse(i + 1) { true } },
            opponentRollCount = saved.opponentRollCount,
            playerScore = saved.previewScore,
            opponentScore = saved.opponentMoveCount,
            isPlayerTurn = saved.isMyTurn,
            moveCount = saved.currentMove,
            opponentName = saved.opponentName,
            botLevel = saved.botDifficulty.toIntOrNull() ?: -1,
            gameId = saved.gameId
        )
    }
    
    // ==================== Duel Aller-Retour Yams ====================
    
    /**
     * Sauvegarde un état complet de duel Aller-Retour dans le cache.
     * Retourne aussi une String JSON du SavedGameState.
     */
    fun saveDuelAllerRetourGame(
        sessionId: String,
        playerGrid: AllerRetourScoreGridState,
        playerPlayedCells: Set<Pair<Int, Int>>,
        opponentGrid: AllerRetourScoreGridState,
        opponentPlayedCells: Set<Pair<Int, Int>>,
        playerDice: IntArray,
        playerKeptDice: BooleanArray,
        playerRollCount: Int,
        opponentDice: IntArray,
        opponentKeptDice: BooleanArray,
        opponentRollCount: Int,
        playerScore: Int,
        opponentScore: Int,
        isPlayerTurn: Boolean,
        moveCount: Int,
        opponentName: String,
        botLevel: Int = -1,
        gameId: String = "",
        playerId: String = "",
        opponentPlayerId: String = "",
        turnNumber: Int = 1,
        currentTurn: String = ""
    ): String? {
        val isBot = botLevel >= 0
        // Both grids are packed in one pass with the four-wide row-major index of
        // saveAllerRetourGame, and null scores become 0.
        val myScoresList = mutableListOf<Int>()
        val myJoueePacked = mutableListOf<Int>()
        val oppScoresList = mutableListOf<Int>()
        val oppJoueePacked = mutableListOf<Int>()
        
        for (r in 0 until 19) {
            for (c in 0 until 4) {
                myScoresList.add(playerGrid.cells[r][c].score ?: 0)
                myJoueePacked.add(if (playerPlayedCells.contains(Pair(r, c))) 1 else 0)
                oppScoresList.add(opponentGrid.cells[r][c].score ?: 0)
                oppJoueePacked.add(if (opponentPlayedCells.contains(Pair(r, c))) 1 else 0)
            }
        }
        
        // totalMoves is 84. Bot mode and the opponent fields follow saveDuelZenviNexGame.
        val savedState = SavedGameState(
            sessionId = sessionId,
            gameType = SavedGameType.ALLER_RETOUR,
            gameMode = if (isBot) SavedGameMode.BOT else SavedGameMode.MULTI,
            createdAt = createdAt(sessionId),
            totalMoves = 84,
            currentMove = moveCount,
            currentTurn = currentTurn,
            playerId = playerId,
            opponentPlayerId = if (isBot) "" else opponentPlayerId,
            turnNumber = turnNumber,
            diceValues = listOf(0) + playerDice.toList(),
            keptDice = listOf(false) + playerKeptDice.toList(),
            rollCount = playerRollCount,
            playerScores = myScoresList,
            playerJouee = myJoueePacked,
            playerJouable = emptyList(),
            previewScore = playerScore,
            opponentName = opponentName,
            opponentScores = oppScoresList,
            opponentJouee = oppJoueePacked,
            opponentMoveCount = opponentScore,
            isMyTurn = isPlayerTurn,
            gameId = gameId,
            botDifficulty = if (isBot) botLevel.toString() else "",
            opponentDiceValues = listOf(0) + opponentDice.toList(),
            opponentKeptDice = listOf(false) + opponentKeptDice.toList(),
            opponentRollCount = opponentRollCount
        )
        // Written before encoding, as in the other duel saves.
        cacheManager.saveGame(savedState)
        
        return try {
            cacheJson.encodeToString(SavedGameState.serializer(), savedState)
        } catch (e: Exception) {
            null
        }
    }
    
    /**
     * Restaure un état de duel Aller-Retour depuis le cache.
     */
    fun restoreDuelAllerRetourGame(sessionId: String): DuelAllerRetourRestoreData? {
        val saved = cacheManager.getGame(sessionId) ?: return null
        if (saved.gameType != SavedGameType.ALLER_RETOUR || saved.gameMode == SavedGameMode.SOLO) return null
        
        // The same five sum rows as restoreAllerRetourGame, but the rule for showing their scores
        // is stricter here.
        val sumRows = setOf(6, 7, 16, 17, 18)
        // c + r * 4 is the same row-major index the save used. An unplayed cell in a sum row shows
        // its score only outside column 0 and only when it is nonzero. For example, row 16 with a
        // saved 12 in column 2 shows 12, while a saved 0 there, or any value in column 0, comes
        // back null.
        val myCells = List(19) { r ->
            List(4) { c ->
                val idx = c + r * 4
                val sc = saved.playerScores.getOrElse(idx) { 0 }
                val played = saved.playerJouee.getOrElse(idx) { 0 } == 1
                ScoreCellState(
                    score = if (played || (sumRows.contains(r) && c > 0 && sc != 0)) sc else null,
                    isPlayable = false
                )
            }
        }
        // The opponent's grid applies the same rule to its own lists.
        val oppCells = List(19) { r ->
            List(4) { c ->
                val idx = c + r * 4
                val sc = saved.opponentScores.getOrElse(idx) { 0 }
                val played = saved.opponentJouee.getOrElse(idx) { 0 } == 1
                ScoreCellState(
                    score = if (played || (sumRows.contains(r) && c > 0 && sc != 0)) sc else null,
                    isPlayable = false
                )
            }
        }
        
        // Reconstruire played cells
        val myPlayedCells = mutableSetOf<Pair<Int, Int>>()
        val oppPlayedCells = mutableSetOf<Pair<Int, Int>>()
        // Played sets are rebuilt in a separate pass, from the same flags the grids used above.
        for (r in 0 until 19) {
            for (c in 0 until 4) {
                val idx = c + r * 4
                if (saved.playerJouee.getOrElse(idx) { 0 } == 1) myPlayedCells.add(Pair(r, c))
                if (saved.opponentJouee.getOrElse(idx) { 0 } == 1) oppPlayedCells.add(Pair(r, c))
            }
        }
        
        val myGrid = AllerRetourScoreGridState(cells = myCells, totalScore = saved.previewScore)
        // The opponent's total comes from opponentMoveCount, where the save put the opponent's
        // score.
        val oppGrid = AllerRetourScoreGridState(cells = oppCells, totalScore = saved.opponentMoveCount)
        
        return DuelAllerRetourRestoreData(
            opponentGrid = oppGrid,
            opponentPlayedCells = oppPlayedCells,
            playerGrid = myGrid,
            playerPlayedCells = myPlayedCells,
            playerDice = IntArray(5) { i -> saved.diceValues.getOrElse(i + 1) { 0 } },
            playerKeptDice = BooleanArray(5) { i -> saved.keptDice.getOrElse(i + 1) { true } },
            playerRollCount = saved.rollCount,
            opponentDice = IntArray(5) { i -> saved.opponentDiceValues.getOrElse(i + 1) { 0 } },
            opponentKeptDice = BooleanArray(5) { i -> saved.opponentKeptDice.getOrElse(i + 1) { true } },
            opponentRollCount = saved.opponentRollCount,
            playerScore = saved.previewScore,
            opponentScore = saved.opponentMoveCount,
            isPlayerTurn = saved.isMyTurn,
            moveCount = saved.currentMove,
            opponentName = saved.opponentName,
            botLevel = saved.botDifficulty.toIntOrNull() ?: -1,
            gameId = saved.gameId
        )
    }
    
    // Calculer colDes (index de la première case non jouée de la colonne 2, en descendant)
    private fun calculateColDes(playedCells: Set<Pair<Int, Int>>): Int {
        // Scans column 2 through GameEngine.PLAYABLE_ROWS in that list's order and returns the
        // flat index row * 6 + 2 of the first unplayed cell. For example, if the first unplayed
        // row is 5, the result is 32. When every playable row in the column is played, it returns
        // 92.
        val col = 2
        val playable = GameEngine.PLAYABLE_ROWS
        for (row in playable) {
            if (!playedCells.contains(row to col)) {
                return row * 6 + col
            }
        }
        return 92
    }
    
    // Calculer colMon (index de la première case non jouée de la colonne 3, en remontant)
    private fun calculateColMon(playedCells: Set<Pair<Int, Int>>): Int {
        // Same scan on column 3, but through PLAYABLE_ROWS reversed, so the unplayed row that
        // comes last in list order is the one returned. For example, row 10 gives 10 * 6 + 3 = 63.
        // When the column is fully played, it returns 3.
        val col = 3
        val playable = GameEngine.PLAYABLE_ROWS.reversed()
        for (row in playable) {
            if (!playedCells.contains(row to col)) {
                return row * 6 + col
            }
        }
        return 3
    }
}
