package net.syveria.chris.zenvinex.ui.game

/**
 * Data transfer object for restoring an in progress 1v1 Aller Retour game.
 */
data class DuelAllerRetourRestoreData(
    val playerGrid: AllerRetourScoreGridState,
    val playerPlayedCells: Set<Pair<Int, Int>>,
    val opponentGrid: AllerRetourScoreGridState,
    val opponentPlayedCells: Set<Pair<Int, Int>>,
    val playerDice: IntArray,
    val playerKeptDice: BooleanArray,
    val playerRollCount: Int,
    val opponentDice: IntArray,
    val opponentKeptDice: BooleanArray,
    val opponentRollCount: Int,
    val playerScore: Int,
    val opponentScore: Int,
    val isPlayerTurn: Boolean,
    val moveCount: Int,
    val opponentName: String,
    val botLevel: Int,
    val gameId: String
)
