package net.syveria.chris.zenvinex.ui.screens.duel

/**
 * Possible outcomes of a duel.
 */
object DuelOutcome {
    const val VICTORY = "VICTORY"
    const val DEFEAT = "DEFEAT"
    const val DRAW = "DRAW"
}

/**
 * Resolves the definitive outcome of a duel.
 *
 * The server result ([serverGameResult]) takes precedence. When absent, the
 * outcome is evaluated locally: total scores for classic games, column points
 * otherwise.
 */
fun resolveDuelOutcome(
    serverGameResult: String?,
    gameType: String,
    playerScore: Int,
    opponentScore: Int,
    playerColumnPoints: Float,
    opponentColumnPoints: Float,
): String {
    // Any non-null server result is returned unchanged, even one outside the DuelOutcome
    // constants.
    if (serverGameResult != null) return serverGameResult
    // Any gameType other than exactly "CLASSIC" is decided on column points.
    return if (gameType == "CLASSIC") {
        when {
            playerScore > opponentScore -> DuelOutcome.VICTORY
            playerScore < opponentScore -> DuelOutcome.DEFEAT
            else -> DuelOutcome.DRAW
        }
    } else {
        // Equal column points, such as 2.5 against 2.5, give a draw.
        when {
            playerColumnPoints > opponentColumnPoints -> DuelOutcome.VICTORY
            opponentColumnPoints > playerColumnPoints -> DuelOutcome.DEFEAT
            else -> DuelOutcome.DRAW
        }
    }
}
