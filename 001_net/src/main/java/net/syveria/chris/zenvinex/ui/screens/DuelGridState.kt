/*
 * Holds one snapshot of the game grid: three parallel integer arrays of 114 cells each, plus
 * scalar column, announcement and blocking values. The generated data-class equality would compare
 * arrays by reference, so equals and hashCode are overridden to use array contents.
 */
package net.syveria.chris.zenvinex.ui.screens

/**
 * État complet de la grille de jeu.
 * Les tableaux sont comparés par contenu dans equals/hashCode.
 */
data class DuelGridState(
    val cellScores:   IntArray  = IntArray(114),
    val cellJouee:    IntArray  = IntArray(114),
    val cellJouable:  IntArray  = IntArray(114),
    val colDes:       Int       = 2,
    val colMon:       Int       = 93,
    val cellAnn:      Int       = 0,
    val annBlock:     Boolean   = false,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DuelGridState) return false
        // Arrays are compared element by element, so separately built states holding equal values
        // are equal.
        return cellScores.contentEquals(other.cellScores) &&
            cellJouee.contentEquals(other.cellJouee) &&
            cellJouable.contentEquals(other.cellJouable) &&
            colDes == other.colDes && colMon == other.colMon &&
            cellAnn == other.cellAnn && annBlock == other.annBlock
    }

    override fun hashCode(): Int {
        // Hashes the same fields equals checks, folding each in with multiplier 31, so equal
        // states always hash equally.
        var result = cellScores.contentHashCode()
        result = 31 * result + cellJouee.contentHashCode()
        result = 31 * result + cellJouable.contentHashCode()
        result = 31 * result + colDes
        result = 31 * result + colMon
        result = 31 * result + cellAnn
        result = 31 * result + annBlock.hashCode()
        return result
    }
}
