package net.syveria.chris.zenvinex.ui.game

/**
 * Estado completo de una partida classic de la versión Duelo: las tablas de puntuación, los dados
 * guardados y las tiradas del jugador y del rival, sus marcadores, de quién es el turno, el número
 * de jugadas, el nombre del rival, el nivel del bot y el id de la partida.
 */
data class DuelClassicRestoreData(
    val playerLeftScores: List<Int?>,
    val playerRightScores: List<Int?>,
    val playerLeftPlayed: List<Boolean>,
    val playerRightPlayed: List<Boolean>,
    val opponentLeftScores: List<Int?>,
    val opponentRightScores: List<Int?>,
    val opponentLeftPlayed: List<Boolean>,
    val opponentRightPlayed: List<Boolean>,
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
