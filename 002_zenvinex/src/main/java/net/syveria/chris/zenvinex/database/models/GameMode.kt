package net.syveria.chris.zenvinex.database.models

/**
 * Enum pour les modes de jeu disponibles
 */
enum class GameMode {
    /**
     * Reordering these entries changes their ordinal values and their natural sort order.
     */
    ZENVINEX,

    CLASSIC,

    ALLER_RETOUR,
}
