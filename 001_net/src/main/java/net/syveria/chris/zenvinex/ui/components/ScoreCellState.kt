package net.syveria.chris.zenvinex.ui.components

// Configuration d'une cellule
data class ScoreCellState(
    val score: Int? = null, // Score calculé
    val isPlayable: Boolean = false, // Cellule jouable
    val isAnnounced: Boolean = false, // A été annoncée
    val potentialScore: Int? = null // Score potentiel
)
