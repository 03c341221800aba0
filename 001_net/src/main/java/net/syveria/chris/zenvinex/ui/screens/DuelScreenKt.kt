/*
 * Renders two parts of a duel screen from a DuelState: a read-only view of the opponent's score
 * grid and the area for the current turn. DuelTurnArea branches on isPlayerTurn. On the player's
 * turn it builds a five-die DiceZoneState from the player's dice and keep flags and forwards the
 * roll and die-click callbacks. Otherwise it shows a spinner with a waiting message. Neither
 * function keeps state of its own.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.syveria.chris.zenvinex.ui.components.DiceRollAnimationState
import net.syveria.chris.zenvinex.ui.components.DiceState
import net.syveria.chris.zenvinex.ui.components.DiceZone
import net.syveria.chris.zenvinex.ui.components.DiceZoneState
import net.syveria.chris.zenvinex.ui.components.ScoreGrid

@Composable
internal fun OpponentGrid(state: DuelState) {
    // The opponent's current dice and roll count go into the grid conversion along with the grid
    // itself.
    val gridState = state.opponentGrid.toScoreGridState(
        diceValues = state.opponentDice,
        rollCount = state.opponentRollCount
    )
    // Grille adverse en lecture seule : les actions de cellule ne font rien d'utile ici.
    ScoreGrid(
        gridState,
        Modifier,
        0,
        { _, _ -> },
        { _, _ -> },
        { _, _ -> }
    )
}

@Composable
internal fun DuelTurnArea(
    state: DuelState,
    rollAnimationState: DiceRollAnimationState,
    diceColor: String?,
    onRoll: () -> Unit,
    onToggleDie: (Int) -> Unit
) {
    if (state.isPlayerTurn) {
        // Always render 5 dice.
        val dice = (0 until 5).map { i ->
            val value = if (i in state.playerDice.indices) state.playerDice[i] else 0
            val kept  = if (i in state.playerKeptDice.indices) state.playerKeptDice[i] else false
            DiceState(
                value     = value,
                toReroll  = !kept   // rerolled unless kept
            )
        }
        // The roll limit is fixed at 3 here rather than read from the state.
        val diceZoneState = DiceZoneState(
            dice        = dice,
            rollCount   = state.playerRollCount,
            maxRolls    = 3
        )
        // Even on the player's turn, the dice zone stays disabled once the game is over.
        val enabled = !state.isGameOver
        DiceZone(
            state             = diceZoneState,
            enabled           = enabled,
            rollAnimationState = rollAnimationState,
            diceColor         = diceColor,
            modifier          = Modifier.padding(vertical = 4.dp),
            onRoll            = onRoll,
            onDiceClick       = onToggleDie
        )
    } else {
        // Tour adverse — spinner + texte seul, sans composant dé
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 24.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                CircularProgressIndicator(
                    modifier    = Modifier.size(32.dp),
                    color       = Color(0xFFFF9800),
                    strokeWidth = 3.dp
                )
                // Against a bot the text says the opponent is playing, in the spinner's orange;
                // otherwise it shows a grey waiting message.
                Text(
                    text       = if (state.isVsBot) "${state.opponentName} joue..."
                                 else "En attente de ${state.opponentName}...",
                    color      = if (state.isVsBot) Color(0xFFFF9800) else Color(0xFF757575),
                    fontSize   = 16.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}
