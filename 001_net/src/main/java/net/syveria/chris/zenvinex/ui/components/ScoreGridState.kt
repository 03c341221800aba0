package net.syveria.chris.zenvinex.ui.components

// État global de la grille
data class ScoreGridState(
    val cells: List<List<ScoreCellState>> = List(19) { List(6) { ScoreCellState() } },
    val totalScore: Int = 0,
    val announcedCell: Pair<Int, Int>? = null // Position de la cellule annoncée
)
