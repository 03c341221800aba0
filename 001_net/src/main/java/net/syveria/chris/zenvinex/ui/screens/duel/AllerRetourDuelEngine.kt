package net.syveria.chris.zenvinex.ui.screens.duel

/**
 * The grid is AR_ROWS × AR_COLS, so 19 × 4 = 76 cells.
 */
private const val AR_ROWS = 19
private const val AR_COLS = 4
