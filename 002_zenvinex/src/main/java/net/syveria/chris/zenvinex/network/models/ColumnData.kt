package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

/**
 * Données d'une colonne de 19 lignes
 */
@Serializable
data class ColumnData(
    val type: String,
    val scores: List<Int>  // Exactement 19 valeurs
) {
    init {
        // Construction fails with IllegalArgumentException unless exactly 19 scores arrive, so the
        // getters' fallback to 0 only covers negative indexes or indexes past 18.
        require(scores.size == 19) { "Une colonne doit contenir exactement 19 valeurs, reçu: ${scores.size}" }
    }

    /**
     * Throws IllegalArgumentException when type matches no ColumnType name exactly, for example
     * lowercase "lib".
     */
    val columnType: ColumnType
        get() = ColumnType.valueOf(type)

    /**
     * Retourne le score à un index spécifique, ou 0 hors limites
     */
    fun getScore(rowIndex: Int): Int = scores.getOrElse(rowIndex) { 0 }

    // Index des lignes importantes
    val bonus: Int get() = scores.getOrElse(7) { 0 }
    val brelan: Int get() = scores.getOrElse(8) { 0 }
    val full: Int get() = scores.getOrElse(9) { 0 }
    val suite: Int get() = scores.getOrElse(10) { 0 }
    val carre: Int get() = scores.getOrElse(11) { 0 }
    val moins8: Int get() = scores.getOrElse(14) { 0 }
    val yams: Int get() = scores.getOrElse(15) { 0 }
    val totalGeneral: Int get() = scores.getOrElse(18) { 0 }
}
