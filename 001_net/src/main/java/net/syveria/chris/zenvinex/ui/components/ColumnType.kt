package net.syveria.chris.zenvinex.ui.components

/**
 * Types de colonnes
 */
enum class ColumnType {
    /**
     * Reordering these constants changes their ordinal values and the order of entries.
     */
    LIBRE, DESCENDANT, MONTANT, SEC, ANNONCE
}
