package net.syveria.chris.zenvinex.network.models

/**
 * Names must match ColumnData.type strings exactly; renaming one breaks valueOf.
 */
enum class ColumnType {
    LIB,   // Libre
    DES,   // Descendante
    MON,   // Montante
    SEC,   // Sec
    ANN    // Annonce
}
