package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import net.syveria.chris.zenvinex.ui.components.CelebrationOverlay
import net.syveria.chris.zenvinex.ui.components.DiceRollAnimationState
import net.syveria.chris.zenvinex.ui.components.DiceZone
import net.syveria.chris.zenvinex.ui.components.RemarkableScoreToast
import net.syveria.chris.zenvinex.ui.components.ScoreGrid
import net.syveria.chris.zenvinex.ui.components.TrainingModeBannerCompact

/**
 * Takes no state of its own: it lays out the given state and passes every user action to the
 * caller's callbacks.
 */
@Composable
private fun GameScreenContent(
    state: GameScreenState,
    paddingValues: PaddingValues,
    diceRollAnimationState: DiceRollAnimationState,
    diceColor: String,
    celebrationState: CelebrationState?,
    isTrainingMode: Boolean,
    onRoll: () -> Unit,
    onDiceClick: (DiceValue) -> Unit,
    onCellClick: (Column, Int) -> Unit,
    onCellRightClick: (Column, Int) -> Unit,
    onCellDoubleClick: (Column, Int) -> Unit,
    onBack: () -> Unit,
    onCelebrationDismiss: () -> Unit
) {
    // Box draws its children in declaration order, so the celebrations composed after the Column
    // appear on top of the whole game layout, inside the same scaffold padding.
    Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFF5F5F5))
                .padding(top = STATUS_BAR_PADDING)
        ) {
            // Game stats bar with back button and dice sum
            GameStatsBar(
                playerName = state.playerName,
                playerPhotoUrl = state.playerPhotoUrl,
                totalScore = state.totalScore,
                currentTurn = state.currentTurn,
                diceSum = if (state.diceZone.hasRolled) state.diceZone.diceValues.sum() else null,
                onBack = onBack
            )

            // Training mode indicator banner
            if (isTrainingMode) {
                // The banner takes its height from the weighted score grid below, not from the
                // dice zone, because weighted children only get the space left after the others
                // are measured.
                TrainingModeBannerCompact()
            }

            HorizontalDivider(thickness = 2.dp, color = Color(0xFF909090))

            // Score grid (flexible height to leave room for dice zone)
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                ScoreGrid(
                    gameState = state.scoreGrid,
                    rollCount = state.diceZone.rollCount,
                    onCellClick = onCellClick,
                    onCellRightClick = onCellRightClick,
                    onCellDoubleClick = onCellDoubleClick
                )
            }

            HorizontalDivider(thickness = 2.dp, color = Color(0xFF909090))

            // Dice zone at bottom with safe area padding for navigation bar
            val canRoll = state.isMyTurn && !state.isGameOver
            // Rolling is disabled when it is not this player's turn or once the game is over, but
            // the dice zone still shows the current dice.
            DiceZone(
                state = state.diceZone,
                modifier = Modifier.padding(bottom = NAVIGATION_BAR_PADDING),
                canRoll = canRoll,
                rollAnimationState = diceRollAnimationState,
                diceColor = diceColor,
                onRoll = onRoll,
                onDiceClick = onDiceClick
            )
        }

        // Score celebrations
        // Standard celebration - toast
        if (celebrationState != null && !celebrationState.type.isExceptional) {
            // With a null state no celebration is drawn. Otherwise isExceptional picks either this
            // toast or the overlay below, never both, and both close through the same callback.
            RemarkableScoreToast(
                isVisible = celebrationState.isVisible,
                celebrationType = celebrationState.type,
                score = celebrationState.score,
                columnName = celebrationState.columnName,
                playerName = celebrationState.playerName,
                onDismiss = onCelebrationDismiss
            )
        }

        // Exceptional celebration - overlay
        if (celebrationState != null && celebrationState.type.isExceptional) {
            CelebrationOverlay(
                isVisible = celebrationState.isVisible,
                celebrationType = celebrationState.type,
                score = celebrationState.score,
                columnName = celebrationState.columnName,
                playerName = celebrationState.playerName,
                onDismiss = onCelebrationDismiss
            )
        }
    }
}
