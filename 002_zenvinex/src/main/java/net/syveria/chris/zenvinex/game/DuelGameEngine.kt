/*
 * Defines what a duel game implementation must provide, for its own state type S. Most event and
 * action methods take the current S and return an S for the caller to keep, so state passes from
 * call to call. Incoming messages, local dice actions and bot callbacks all feed this same chain.
 * Reconnection goes through three steps: saveToCache stores the state, restoreFromCache returns an
 * untyped value, and createRestoredState rebuilds an S from it. Optional features have defaults:
 * zero bonuses, no localized names, no bot state to restore and zero duel points.
 */
package net.syveria.chris.zenvinex.game

import kotlin.Pair
import net.syveria.chris.zenvinex.network.models.SaveGameCacheRequest

/**
 * Interface générique pour piloter un moteur de jeu duel.
 */
@Suppress("UnnecessaryAbstractClass")
interface DuelGameEngine<S> {
    // ── Constantes / propriétés ──────────────────────────────────────────
    val gameType: String
    val totalMoves: Int
    val apiConfigMode: String
    val columnCount: Int

    // ── Extraction de données communes ───────────────────────────────────
    fun extractCommonData(state: S): DuelCommonData

    // ── Création d'état ──────────────────────────────────────────────────
    fun createInitialState(
        gameId: String, isVsBot: Boolean, botLevel: Int, playerName: String,
        playerPhotoUrl: String?, opponentName: String, isPlayerTurn: Boolean,
        opponentPhotoUrl: String? = null
    ): S

    /**
     * restoredData is typed Any, matching the Any? that restoreFromCache returns, so each
     * implementation decides which shape it accepts.
     */
    fun createRestoredState(
        restoredData: Any, botLevel: Int, playerName: String,
        playerPhotoUrl: String?, opponentName: String
    ): S

    // ── Réception messages ───────────────────────────────────────────────
    fun onTurnChanged(state: S, myTurn: Boolean, turnNumber: Int): S
    fun onRollResult(state: S, diceValues: IntArray, rollNumber: Int): S
    fun onOpponentRoll(state: S, diceValues: IntArray, keptDice: BooleanArray, rollNumber: Int): S
    fun onOpponentMove(state: S, row: Int, column: Int, score: Int): S
    /**
     * Carries a full snapshot for resynchronising: dice, kept flags, roll count and both players'
     * grids as flat score arrays.
     */
    fun onGameSync(
        state: S,
        isMyTurn: Boolean,
        turnNumber: Int,
        diceValues: IntArray,
        keptDice: BooleanArray,
        rollCount: Int,
        myGridScores: IntArray,
        opponentGridScores: IntArray
    ): S

    fun onTurnTimer(state: S, remainingSeconds: Int, totalSeconds: Int): S
    fun onTurnTimeout(state: S, isPlayer: Boolean, timeoutCount: Int, maxTimeouts: Int): S
    fun setGameOver(state: S): S
    fun onGamePaused(state: S, pausedBy: String, pausesRemaining: Int, isPlayer: Boolean): S
    fun onGameResumed(state: S, remainingSeconds: Int): S
    fun setResumeRequested(state: S, requested: Boolean): S

    // ── Interaction joueur ───────────────────────────────────────────────
    fun localRoll(state: S, firstRoll: Boolean): S
    fun toggleDie(state: S, index: Int): S
    fun hasToReroll(state: S): Boolean

    // ── Bot ──────────────────────────────────────────────────────────────
    fun createBotWrapper(
        botLevel: Int,
        onBotRoll: (IntArray, BooleanArray, Int) -> Unit,
        onBotMove: (Int, Int, Int, IntArray) -> Unit,
        onBotTurnEnd: () -> Unit
    ): BotWrapper

    /**
     * The default does nothing, so engines whose bot needs no state from S can skip overriding it.
     */
    fun restoreBotState(bot: BotWrapper, state: S) {}
    fun applyBotMove(state: S, row: Int, col: Int, score: Int): S
    fun onBotTurnEnd(state: S): S
    fun onBotRoll(state: S, diceValues: IntArray, keptDice: BooleanArray, rollCount: Int): S

    // ── Utilitaires ──────────────────────────────────────────────────────
    fun playerGridToFlatScores(state: S): IntArray
    fun isScoreValid(score: Int): Boolean
    fun formatScoreDataJson(state: S): String
    fun buildLocalCellScores(state: S): List<Int>
    /**
     * Both bonus getters default to 0 for engines that have no column bonus.
     */
    fun getBonusScore(state: S, col: Int): Int = 0
    fun getOpponentBonusScore(state: S, col: Int): Int = 0
    fun getLocalizedColumnNames(): List<String>? = null
    /**
     * The default ignores the names and the getter returns null, so an engine keeps localized
     * names only if it overrides both methods.
     */
    fun setLocalizedColumnNames(names: List<String>?) {}
    fun getColumnName(col: Int): String?

    // ── Détection score remarquable ─────────────────────────────────────
    fun detectRemarkableScore(row: Int, col: Int, score: Int): String?

    // ── Cache reconnexion ───────────────────────────────────────────────
    fun restoreFromCache(sessionId: String): Any?
    fun saveToCache(sessionId: String, state: S, playerId: String): String?
    fun deleteFromCache(sessionId: String)
    /**
     * gameIdOverride defaults to null when the caller does not supply one.
     */
    fun buildBackendCacheRequest(state: S, stateJson: String, gameIdOverride: String? = null): SaveGameCacheRequest

    /**
     * Retourne les points duel calculés pour ce jeu.
     * Défaut : points duel non calculés (Pair(0f, 0f)).
     */
    fun getDuelPointsResult(state: S): Pair<Float, Float> = Pair(0f, 0f)
}
