package net.syveria.chris.zenvinex.ui.screens

import net.syveria.chris.zenvinex.ui.components.DiceZoneState
import net.syveria.chris.zenvinex.ui.game.AllerRetourGameEngine
import net.syveria.chris.zenvinex.ui.game.AllerRetourScoreGridState

/**
 * État complet de l'écran de jeu Aller-Retour.
 *
 * @property playerName Prénom du joueur courant
 * @property playerPhotoUrl URL de la photo de profil du joueur
 * @property diceZone État de la zone de dés
 * @property scoreGrid Grille de scores complète
 * @property playedCells Ensemble des cellules déjà jouées (ligne, colonne)
 * @property totalScore Score total actuel
 * @property isGameOver True si la partie est terminée
 */
data class AllerRetourGameScreenState(
    val playerName: String = "Joueur",
    val playerPhotoUrl: String? = null,
    val diceZone: DiceZoneState = DiceZoneState(),
    val scoreGrid: AllerRetourScoreGridState = AllerRetourGameEngine.createEmptyGrid(),
    /** Cellules déjà jouées (ligne, colonne). */
    val playedCells: Set<Pair<Int, Int>> = emptySet(),
    val totalScore: Int = 0,
    val isGameOver: Boolean = false,
) {
    /** Numéro du tour courant, calculé par AllerRetourGameEngine à partir des cellules jouées. */
    val currentTurn: Int get() = AllerRetourGameEngine.getCurrentTurn(playedCells)
}
