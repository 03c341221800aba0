package net.syveria.chris.zenvinex.ui.screens

/**
 * Datos de un emparejamiento encontrado.
 */
data class MatchFoundInfo(
    val gameId: String,
    val opponentName: String,
    val opponentElo: Int,
    val opponentPhotoUrl: String? = null,
    val youStart: Boolean,
    val gameType: String,
    val availableGameTypes: List<String>,
    val isChooser: Boolean,
)
