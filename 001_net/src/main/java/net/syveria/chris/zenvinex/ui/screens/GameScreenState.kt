/*
 * Holds everything the game screen shows in one immutable data class, with defaults of an empty
 * dice zone and GameEngine.createEmptyGrid(); the turn number is worked out from the played cells.
 */
package net.syveria.chris.zenvinex.ui.screens

import net.syveria.chris.zenvinex.ui.components.DiceZoneState
import net.syveria.chris.zenvinex.ui.components.ScoreGridState
import net.syveria.chris.zenvinex.ui.game.GameEngine

/**
 * État complet de l'écran de jeu.
 */
data class GameScreenState(
    val playerName: String = "Joueur",
    val playerPhotoUrl: String? = null,
    val diceZone: DiceZoneState = DiceZoneState(),
    val scoreGrid: ScoreGridState = GameEngine.createEmptyGrid(),
    val playedCells: Set<Pair<Int, Int>> = emptySet(),
    val totalScore: Int = 0,
    val isMyTurn: Boolean = true,
    val isGameOver: Boolean = false,
    /** Case annoncée, ou null. */
    val announcedCell: Pair<Int, Int>? = null
) {
    /**
     * Computed from playedCells on every read rather than stored, so it follows any copy() that
     * changes the played cells.
     */
    val currentTurn: Int get() = GameEngine.getCurrentTurn(playedCells)
}
