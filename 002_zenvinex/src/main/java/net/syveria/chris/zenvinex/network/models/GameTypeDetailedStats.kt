package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

/**
 * Statistiques détaillées par type de partie.
 *
 * Cette classe contient les statistiques d'un joueur pour un type de jeu spécifique,
 * incluant les performances générales (win/loss), les figures spéciales, et la distribution des couleurs.
 */
@Serializable
data class GameTypeDetailedStats(
    // Statistiques générales
    val gamesPlayed: Int = 0,
    val gamesWon: Int = 0,
    val gamesLost: Int = 0,
    val winRate: Float = 0f, // Pourcentage de victoires

    // Scores dans cette catégorie
    val avgScore: Int = 0,
    val bestScore: Int = 0,
    val worstScore: Int = 0,

    // Séries consécutives
    val currentStreak: Int = 0, // Série en cours
    val bestStreak: Int = 0, // Meilleure série

    // Statistiques des figures spéciales
    val bonusCount: Int = 0,
    val bonusRate: Float = 0f,
    val brelanCount: Int = 0,
    val brelanRate: Float = 0f,
    val fullCount: Int = 0,
    val fullRate: Float = 0f,
    val suiteCount: Int = 0,
    val suiteRate: Float = 0f,
    val carreCount: Int = 0,
    val carreRate: Float = 0f,
    val moins8Count: Int = 0,
    val moins8Rate: Float = 0f,
    val yamsCount: Int = 0,
    val yamsRate: Float = 0f,

    // Pourcentages de fin de partie
    val finishedGames: Int = 0,         // Nombre de parties finies
    val unfinishedGames: Int = 0,       // Nombre de parties non finies
    val finishedRate: Float = 0f,       // Pourcentage de parties finies
    val unfinishedRate: Float = 0f,     // Pourcentage de parties non finies

    // Distribution des couleurs dans ce type de partie
    val colorDistribution: Map<String, Int> = emptyMap(),

    // Total XP gagné
    val totalXP: Int = 0
)
