package net.syveria.chris.zenvinex.ui.components

/**
 * Données pour une entrée de graphique à barres
 */
data class BarEntry(
    val label: String,
    val segments: List<BarSegment>
) {
    /**
     * Recomputed on every read; an entry with no segments totals 0.
     */
    val total: Int get() = segments.sumOf { it.value }
}
