package net.syveria.chris.zenvinex.ui.theme

/**
 * Couleur de fond d'une colonne en fonction de son index (0-based)
 * col 0 = label de ligne
 * col 1 = LIBRE (jaune)
 * col 2 = DESCENDANTE (vert)
 * col 3 = MONTANTE (bleu)
 * col 4 = SEC (noir)
 * col 5 = ANNONCE (rouge)
 */
object ColumnColors {

    /**
     * Indexes outside 0..5 fall back to the row-label gray, so extra columns never throw.
     */
    fun background(columnIndex: Int) = when (columnIndex) {
        0    -> grayRowLabel
        1    -> yellowLibre
        2    -> greenDescendant
        3    -> blueMontant
        4    -> BlackSec
        5    -> RedAnnonce
        else -> grayRowLabel
    }

    /**
     * Only column 1 gets dark text; every other index, including unknown ones, gets white.
     */
    fun textColor(columnIndex: Int) = when (columnIndex) {
        1    -> textDark   // fond jaune → texte sombre
        else -> textWhite  // autres fonds → texte blanc
    }
}
