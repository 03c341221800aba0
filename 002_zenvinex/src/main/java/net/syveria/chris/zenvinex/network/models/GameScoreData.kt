package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

/**
 * Structure de données pour sauvegarder le score d'une partie.
 */
@Serializable
data class GameScoreData(
    /**
     * Type de jeu : CLASSIC, ALLER_RETOUR, ZENVINEX
     */
    val gameType: String,

    /**
     * Mode de jeu (optionnel)
     */
    val gameMode: String? = null,

    /**
     * Score total de la partie
     */
    val gameScore: Int,

    /**
     * Liste des colonnes avec leurs données détaillées
     * - CLASSIC : 1 colonne
     * - ALLER_RETOUR : 3 colonnes
     * - ZENVINEX : 5 colonnes
     */
    val columns: List<ColumnData>
) {
    companion object {
        /**
         * Nombre de colonnes attendu selon le type de jeu
         */
        const val CLASSIC_COLUMNS = 1
        const val ALLER_RETOUR_COLUMNS = 3
        const val ZENVINEX_COLUMNS = 5

        /**
         * Retourne le nombre de colonnes attendu pour un type de jeu donné
         */
        fun expectedColumns(gameType: String): Int = when (gameType) {
            "CLASSIC" -> CLASSIC_COLUMNS
            "ALLER_RETOUR" -> ALLER_RETOUR_COLUMNS
            "ZENVINEX" -> ZENVINEX_COLUMNS
            else -> throw IllegalArgumentException("Type de jeu inconnu: $gameType")
        }
    }

    /**
     * This runs on every construction, decoding included, so an unknown gameType or a wrong column
     * count fails with IllegalArgumentException.
     */
    init {
        // Validation : vérifier que le nombre de colonnes correspond au type de jeu
        val expected = expectedColumns(gameType)
        // The size must match exactly, so an empty list is always rejected.
        require(columns.size == expected) {
            "Le jeu $gameType doit avoir $expected colonnes, reçu: ${columns.size}"
        }
    }

    /**
     * Calcule le nombre de figures de chaque type sur l'ensemble des colonnes
     *
     * @return FigureStats contenant les comptages de chaque type de figure
     */
    fun countFigures(): FigureStats {
        // Each field counts columns whose value is above zero, not the sum of the values; zero or
        // negative values are not counted.
        return FigureStats(
            columnsPlayed = columns.size,
            bonusCount = columns.count { it.bonus > 0 },
            brelanCount = columns.count { it.brelan > 0 },
            fullCount = columns.count { it.full > 0 },
            suiteCount = columns.count { it.suite > 0 },
            carreCount = columns.count { it.carre > 0 },
            moins8Count = columns.count { it.moins8 > 0 },
            yamsCount = columns.count { it.yams > 0 }
        )
    }

    /**
     * Récupère les statistiques par type de colonne
     *
     * @return Map associant chaque type de colonne à ses statistiques
     */
    fun getStatsByColumnType(): Map<ColumnType, ColumnData> {
        // If two columns share a columnType, the last one wins, so the map can hold fewer entries
        // than columns.
        return columns.associateBy { it.columnType }
    }
}
