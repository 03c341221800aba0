package net.syveria.chris.zenvinex.ui

/**
 * Game types offered for a bot game; the constant name is the game type id passed on.
 */
enum class GameType(val label: String, val description: String) {
    ZENVINEX("zenviNex", "Cinq colonnes : Libre, Descendant, Montant, Sec et Annonce. 70 coups."),
    CLASSIC("Classique", "Une seule colonne libre de 14 cases, le Yam's de toujours. 14 coups."),
    ALLER_RETOUR("Aller-Retour", "Trois colonnes : Libre, Descendant et Montant. 42 coups."),
}
