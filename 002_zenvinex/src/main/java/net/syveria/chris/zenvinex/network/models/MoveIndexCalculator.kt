package net.syveria.chris.zenvinex.network.models

/**
 * Calcule l'index du trou à partir de la colonne et de la ligne.
 *
 * Mode CLASSIC :
 *   - Colonne 0 : index = ligne - 1
 *   - Autre colonne : index = ligne + 7
 *
 * Autres modes :
 *   - Lignes 0..5 : index_base = ligne
 *   - Lignes suivantes : index_base = ligne - 2
 *   - index_final = colonne * 14 + index_base + 1
 */
object MoveIndexCalculator {
    fun computeIndex(row: Int, column: Int, gameType: String): Int =
        if (gameType == "CLASSIC") {
            // Every non-zero column maps alike: row 1 gives 0 in column 0, 8 elsewhere.
            if (column == 0) row - 1 else row + 7
        } else {
            // Example: row 8, column 1 gives 14 + (8 - 2) + 1 = 21.
            val playableIndex = if (row <= 5) row else row - 2
            (column * 14) + playableIndex + 1
        }
}
