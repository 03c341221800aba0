package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

/**
 * Niveaux du joueur par mode de jeu
 * Chaque niveau va de WHITE (0) à BLACK (5)
 */
@Serializable
data class PlayerLevels(
    val levelZenvinex: Int = 0, // 0-5 (WHITE=0, YELLOW=1, GREEN=2, BLUE=3, RED=4, BLACK=5)
    val levelClassic: Int = 0,
    val levelAllerretour: Int = 0,
    val rankZenvinex: Int? = null, // Classement pour mode Zenvinex
    val rankClassic: Int? = null,
    val rankAllerretour: Int? = null
) {
    companion object {
        const val LEVEL_WHITE = 0
        const val LEVEL_YELLOW = 1
        const val LEVEL_GREEN = 2
        const val LEVEL_BLUE = 3
        const val LEVEL_RED = 4
        const val LEVEL_BLACK = 5
        
        // Convertir un niveau en nom de couleur
        fun getLevelName(level: Int): String {
            // The list index is the level, so this order must match LEVEL_WHITE through
            // LEVEL_BLACK.
            val names = listOf("Blanc", "Jaune", "Vert", "Bleu", "Rouge", "Noir")
            // Negative or out-of-range levels fall back to "Blanc", the same as level 0.
            return if (level in 0 until names.size) names[level] else "Blanc"
        }
        
        // Convertir un niveau en couleur (pour l'UI)
        fun getLevelColor(level: Int): Long {
            // The values are ARGB with full alpha (0xFF).
            return when (level) {
                LEVEL_WHITE -> 0xFFFFFFFF      // Blanc
                LEVEL_YELLOW -> 0xFFE8EA43     // Jaune
                LEVEL_GREEN -> 0xFF24CB24      // Vert
                LEVEL_BLUE -> 0xFF2C2CE4       // Bleu
                LEVEL_RED -> 0xFFE92222        // Rouge
                LEVEL_BLACK -> 0xFF333333      // Noir
                else -> 0xFFFFFFFF
            }
        }

        /**
         * Only the white and yellow backgrounds get dark text; every other level gets white text,
         * including out-of-range values.
         */
        fun getLevelTextColor(level: Int): Long {
            return when (level) {
                LEVEL_WHITE, LEVEL_YELLOW -> 0xFF333333  // Fond clair => texte noir
                else -> 0xFFFFFFFF                        // Fond colore/noir => texte blanc
            }
        }
    }
    
    // Vérifier si le joueur est triple légende (tous les modes au niveau 5)
    fun isTripleLegend(): Boolean {
        // The rank fields are not considered.
        return levelZenvinex == LEVEL_BLACK && levelClassic == LEVEL_BLACK && levelAllerretour == LEVEL_BLACK
    }
}
