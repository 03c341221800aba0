package net.syveria.chris.zenvinex.ui.game

/**
 * État de la grille de score pour une partie classique
 */
data class ClassicScoreGridState(
    val leftScores: List<Int> = List(10) { 0 }, // Colonne gauche: 2-7 cases, 8 total, 9 bonus
    val rightScores: List<Int> = List(10) { 0 }, // Colonne droite: figures + totaux
    val leftPlayed: List<Boolean> = List(10) { false }, // Cases jouées colonne gauche
    val rightPlayed: List<Boolean> = List(10) { false }, // Cases jouées colonne droite
    val leftPotentialScores: List<Int> = List(10) { 0 }, // Scores potentiels gauche (chiffres)
    val rightPotentialScores: List<Int> = List(10) { 0 }, // Scores potentiels droite (figures + totaux)
    val totalScore: Int = 0
)
