package net.syveria.chris.zenvinex.ui.screens.duel

// ── Constantes de géométrie ────────────────────────────────────────────────────

private const val ROWS = 19
/**
 * With ROWS this gives a 19 × 6 grid of 114 cells.
 */
private const val COLS = 6
