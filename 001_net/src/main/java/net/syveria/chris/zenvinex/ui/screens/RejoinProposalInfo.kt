/*
 * Immutable data class holding a game id, opponent name, game type and remaining recovery seconds.
 */
package net.syveria.chris.zenvinex.ui.screens

data class RejoinProposalInfo(
    val gameId: String,
    val opponentName: String,
    val gameType: String,
    val recoverySecondsRemaining: Int,
)
