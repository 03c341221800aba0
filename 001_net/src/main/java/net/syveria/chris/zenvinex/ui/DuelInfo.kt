/*
 * Describes one duel: game id, opponent, who starts, game type, optional extras.
 */
package net.syveria.chris.zenvinex.ui

data class DuelInfo(
    val gameId: String,
    val opponentName: String,
    val youStart: Boolean,
    val gameType: String,
    val opponentPhotoUrl: String? = null,
    val backendType: String? = null
)
