package net.syveria.chris.zenvinex.ui.components

import androidx.compose.ui.graphics.Color
import net.syveria.chris.zenvinex.ui.theme.blueMontant
import net.syveria.chris.zenvinex.ui.theme.greenDescendant
import net.syveria.chris.zenvinex.ui.theme.textDark
import net.syveria.chris.zenvinex.ui.theme.textWhite
import net.syveria.chris.zenvinex.ui.theme.yellowLibre

/**
 * Couleurs selon la colonne pour Aller Retour
 */
internal object AllerRetourColumnColors {
    /**
     * Indices 1 to 3 map to the Libre, Descendant and Montant colors; any other index stays
     * transparent.
     */
    fun background(colIndex: Int): Color = when (colIndex) {
        1 -> yellowLibre      // Jaune Libre
        2 -> greenDescendant  // Vert Descendant
        3 -> blueMontant      // Bleu Montant
        else -> Color.Transparent
    }
    
    /**
     * Dark text on the yellow column, white on green and blue; other indices fall back to dark.
     */
    fun textColor(colIndex: Int): Color = when (colIndex) {
        1 -> textDark      // Jaune Libre - texte foncé
        2 -> textWhite     // Vert Descendant - texte blanc
        3 -> textWhite     // Bleu Montant - texte blanc
        else -> textDark
    }
}
