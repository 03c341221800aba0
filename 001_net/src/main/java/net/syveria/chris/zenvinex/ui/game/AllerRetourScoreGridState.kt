package net.syveria.chris.zenvinex.ui.game

import net.syveria.chris.zenvinex.ui.components.ScoreCellState

/**
 * Score grid specific to Aller Retour game mode
 */
data class AllerRetourScoreGridState(
    val cells: List<List<ScoreCellState>> = List(19) { List(4) { ScoreCellState() } },
    val totalScore: Int = 0
)
