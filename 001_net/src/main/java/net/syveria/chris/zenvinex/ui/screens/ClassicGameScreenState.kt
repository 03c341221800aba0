package net.syveria.chris.zenvinex.ui.screens

import net.syveria.chris.zenvinex.ui.components.DiceZoneState
import net.syveria.chris.zenvinex.ui.game.ClassicGameEngine
import net.syveria.chris.zenvinex.ui.game.ClassicScoreGridState

/**
 * État de l'écran de jeu Classique
 */
data class ClassicGameScreenState(
    val playerName: String = "Joueur",
    val playerPhotoUrl: String? = null,
    val diceZone: DiceZoneState = DiceZoneState(),
    val scoreGrid: ClassicScoreGridState = ClassicGameEngine.createEmptyGrid(),
    val isGameOver: Boolean = false
)
{
    /**
     * Tour actuel (calculé depuis la grille)
     */
    val currentTurn: Int
        get() = ClassicGameEngine.getCurrentTurn(scoreGrid)

    /**
     * Score total (calculé depuis la grille)
     */
    val totalScore: Int
        get() = scoreGrid.totalScore
}
