/*
 * Turns the opponent's last recorded move into at most one celebration shown under the opponent's
 * name, then consumes the move. A bonus that completes in the move's column outranks the engine's
 * remarkable-score check.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import androidx.compose.runtime.MutableState
import net.syveria.chris.zenvinex.game.DuelGameEngine
import net.syveria.chris.zenvinex.ui.screens.CelebrationState
import net.syveria.chris.zenvinex.ui.components.RemarkableScoreType

internal suspend fun <S> lastOpponentMoveCelebration(
    lastOpponentMove: MutableState<Triple<Int, Int, Int>?>,
    engine: DuelGameEngine<S>,
    opponentBonusBeforeMove: MutableState<Pair<Int, Int>?>,
    state: MutableState<S>,
    celebrationState: MutableState<CelebrationState?>
) {
    // Row, column and points of the move; a null move leaves every state, including the bonus
    // snapshot, unchanged.
    lastOpponentMove.value?.let { (row, column, points) ->
        val wasBonusInProgress = opponentBonusBeforeMove.value?.let { (col, remaining) ->
            col == column && remaining == 0
        } ?: false
        val newOpponentBonus = engine.getOpponentBonusScore(state.value, column)
        // Completion needs a pre-move snapshot for this same column with zero remaining and a
        // positive bonus now; snapshot (4, 0) plus bonus 20 in column 4 celebrates 20.
        val bonusCompleted = wasBonusInProgress && newOpponentBonus > 0

        if (bonusCompleted) {
            val data = engine.extractCommonData(state.value)
            celebrationState.value = CelebrationState(
                isVisible = true,
                type = RemarkableScoreType.BONUS,
                score = newOpponentBonus,
                columnName = engine.getColumnName(column),
                playerName = data.opponentName
            )
        } else {
            val remarkableType = engine.detectRemarkableScore(row, column, points)
            remarkableType?.let { typeName ->
                val data = engine.extractCommonData(state.value)
                // valueOf throws unless the engine's type name matches a RemarkableScoreType
                // constant exactly.
                celebrationState.value = CelebrationState(
                    isVisible = true,
                    type = RemarkableScoreType.valueOf(typeName),
                    score = points,
                    columnName = engine.getColumnName(column),
                    playerName = data.opponentName
                )
            }
        }
        opponentBonusBeforeMove.value = null
        lastOpponentMove.value = null
    }
}
