package net.syveria.chris.zenvinex.domain.models

/**
 * Représente l'état complet du jeu à un instant "t".
 *
 * Les tableaux peuvent être convertis en chaînes "val1;val2;..." et inversement :
 * - cellScore, cellJouable, cellJouee : 120 cellules
 * - lancer : 6 dés
 */
data class GameContext(
    // Capacité: 120 cellules
    var cellScore: IntArray = IntArray(120),      // Valeur score par cellule
    var cellJouable: IntArray = IntArray(120),    // Cellules jouables
    var cellJouee: IntArray = IntArray(120),      // Cellules jouées
    var lancer: IntArray = IntArray(6),           // 6 dés

    // État du jeu
    var noCoup: Int = 0,                          // Numéro du coup courant
    var nbLancer: Int = 0,                        // Nombre de lancers
    var annBlock: Boolean = false,                // Annonce bloquée
    var colDes: Int = 0,                          // Colonne des dés
    var colMon: Int = 0,                          // Colonne du monstre
    var cellAnn: Int = -1                         // Cellule annoncée (-1 si aucune)
) {
    companion object {
        /**
         * Convertit une string en IntArray.
         * Format: "val1;val2;val3;..."
         * Ex: "0;0;1;2" → [0, 0, 1, 2]
         */
        fun strToArray(str: String?, maxSize: Int): IntArray {
            // Starting from zeros means any slot the string does not fill reads as 0. A null or
            // empty string gives an all-zero array of maxSize.
            val result = IntArray(maxSize)  // Initialise à 0
            if (str.isNullOrEmpty()) {
                return result
            }

            val parts = str.split(";")
            // Entries beyond maxSize are dropped, so the result always has exactly maxSize
            // elements.
            val size = minOf(parts.size, maxSize)

            for (i in 0 until size) {
                // Pieces that are not numbers become 0 instead of failing. This includes empty
                // pieces from ";;" or a trailing ";" and pieces with spaces. For example, with
                // maxSize 6, "3;x;5" becomes [3, 0, 5, 0, 0, 0].
                result[i] = parts[i].toIntOrNull() ?: 0
            }

            return result
        }

        /**
         * Convertit une string CellScore en IntArray (taille 120).
         */
        fun strCellScoreToArray(str: String?): IntArray {
            return strToArray(str, 120)
        }

        /**
         * Convertit une string CellJouable en IntArray (taille 120).
         */
        fun strCellJouableToArray(str: String?): IntArray {
            return strToArray(str, 120)
        }

        /**
         * Convertit une string CellJouee en IntArray (taille 120).
         */
        fun strCellJoueeToArray(str: String?): IntArray {
            return strToArray(str, 120)
        }

        /**
         * Convertit une string Lancer en IntArray (taille 6).
         * Format: "dé1;dé2;dé3;dé4;dé5;dé6"
         * Ex: "3;5;2;6;1;4" → [3, 5, 2, 6, 1, 4]
         */
        fun strLancerToArray(str: String?): IntArray {
            return strToArray(str, 6)
        }

        /**
         * Crée un GameContext vide (nouvelle partie).
         */
        fun createNew(): GameContext {
            // The defaults give zeroed arrays of 120 and 6 values, with cellAnn set to -1 for no
            // announced cell.
            return GameContext()
        }

        /**
         * Crée un GameContext à partir des strings sérialisées.
         */
        fun fromStrings(
            strCellScore: String?,
            strCellJouable: String?,
            strCellJouee: String?,
            strLancer: String?,
            noCoup: Int,
            nbLancer: Int,
            annBlock: Boolean,
            colDes: Int,
            colMon: Int,
            cellAnn: Int
        ): GameContext {
            // The arrays are brought to their fixed sizes of 120 and 6, and the scalar fields are
            // stored unchanged.
            return GameContext(
                cellScore = strCellScoreToArray(strCellScore),
                cellJouable = strCellJouableToArray(strCellJouable),
                cellJouee = strCellJoueeToArray(strCellJouee),
                lancer = strLancerToArray(strLancer),
                noCoup = noCoup,
                nbLancer = nbLancer,
                annBlock = annBlock,
                colDes = colDes,
                colMon = colMon,
                cellAnn = cellAnn
            )
        }
    }

    /**
     * Convertit toutes les cellules score en string
     */
    fun getStrCellScore(): String {
        return arrayToString(cellScore)
    }

    /**
     * Convertit les cellules jouables en string
     */
    fun getStrCellJouable(): String {
        return arrayToString(cellJouable)
    }

    /**
     * Convertit les cellules jouées en string
     */
    fun getStrCellJouee(): String {
        return arrayToString(cellJouee)
    }

    /**
     * Convertit les lancers en string
     */
    fun getStrLancer(): String {
        return arrayToString(lancer)
    }

    private fun arrayToString(array: IntArray): String {
        // An empty array gives "", which strToArray reads back as zeros of the target size. An
        // array of any other length is padded or truncated when it is read back.
        if (array.isEmpty()) return ""
        return array.joinToString(";")
    }

    // Comparaison par contenu des tableaux
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GameContext

        // The generated data-class equals would compare arrays by reference, so their contents are
        // compared explicitly here.
        if (!cellScore.contentEquals(other.cellScore)) return false
        if (!cellJouable.contentEquals(other.cellJouable)) return false
        if (!cellJouee.contentEquals(other.cellJouee)) return false
        if (!lancer.contentEquals(other.lancer)) return false
        if (noCoup != other.noCoup) return false
        if (nbLancer != other.nbLancer) return false
        if (annBlock != other.annBlock) return false
        if (colDes != other.colDes) return false
        if (colMon != other.colMon) return false
        if (cellAnn != other.cellAnn) return false

        return true
    }

    override fun hashCode(): Int {
        // This must use the same fields as equals so that equal contexts hash alike. Because the
        // arrays are mutable, the hash changes whenever their contents do.
        var result = cellScore.contentHashCode()
        result = 31 * result + cellJouable.contentHashCode()
        result = 31 * result + cellJouee.contentHashCode()
        result = 31 * result + lancer.contentHashCode()
        result = 31 * result + noCoup
        result = 31 * result + nbLancer
        result = 31 * result + annBlock.hashCode()
        result = 31 * result + colDes
        result = 31 * result + colMon
        result = 31 * result + cellAnn
        return result
    }
}
