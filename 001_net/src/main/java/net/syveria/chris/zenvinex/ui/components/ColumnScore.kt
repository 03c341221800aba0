package net.syveria.chris.zenvinex.ui.components

/**
 * Score pour une colonne
 */
data class ColumnScore(
    val playerScore: Int,
    val opponentScore: Int
)
