/*
 * Holds a confirmed match's game, opponent and who starts; the photo is optional.
 */
package net.syveria.chris.zenvinex.ui.viewmodel

data class MatchConfirmedEvent(
    val gameId: String,
    val opponentName: String,
    val youStart: Boolean,
    val gameType: String,
    val opponentPhotoUrl: String? = null,
)
