package net.syveria.chris.zenvinex.ui.screens

/** Coup en attente : ligne, colonne et score */
data class PendingMove(val row: Int, val col: Int, val score: Int)
