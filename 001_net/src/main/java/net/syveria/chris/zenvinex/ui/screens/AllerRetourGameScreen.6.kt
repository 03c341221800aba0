/*
 * Lays out the Aller-Retour game screen as a column of stats bar, optional training banner, score
 * grid and dice zone, with a celebration toast or overlay drawn above it. All data comes from one
 * AllerRetourGameScreenState plus the celebration and roll-animation states. Every user action is
 * passed straight out through callback parameters, so the layout keeps no state of its own. The
 * celebration type's isExceptional flag decides which of the two celebration components is shown.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import net.syveria.chris.zenvinex.ui.components.CelebrationOverlay
import net.syveria.chris.zenvinex.ui.components.DiceRollAnimationState
import net.syveria.chris.zenvinex.ui.components.DiceZone
import net.syveria.chris.zenvinex.ui.components.RemarkableScoreToast
import net.syveria.chris.zenvinex.ui.components.AllerRetourScoreGrid
import net.syveria.chris.zenvinex.ui.components.TrainingModeBannerCompact

/** Top inset of the game column. */
private val STATUS_BAR_PADDING = 58.dp
/** Bottom inset below the dice zone. */
private val NAVIGATION_BAR_PADDING = 100.dp

/**
 * Stateless body of the screen: the caller owns all state and handles back, roll, cell, dice and
 * dismiss events through the lambdas, and a null celebrationState shows no celebration at all.
 */
@Composable
private fun AllerRetourGameScreenContent(
    paddingValues: PaddingValues,
    state: AllerRetourGameScreenState,
    onBack: () -> Unit,
    isTrainingMode: Boolean,
    diceColor: String,
    celebrationState: CelebrationState?,
    rollAnimationState: DiceRollAnimationState?,
    onRoll: () -> Unit,
    onCellClick: (columnId: Int, dieValue: Int) -> Unit,
    onDiceClick: (Int) -> Unit,
    onCelebrationDismiss: () -> Unit
) {
    // The outer Box stacks its children, so the celebration components declared after the Column
    // are drawn over the game layout instead of pushing it down.
    Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
        // The background comes before the top padding, so the gray fill also covers the 58 dp
        // inset. The stats bar gets a dice sum only once the dice have been rolled: for values 3,
        // 5 and 6 it shows 14, and before a roll it gets null whatever diceValues holds.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFF5F5F5))
                .padding(top = STATUS_BAR_PADDING),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Game Stats Bar
            AllerRetourStatsBar(
                playerName = state.playerName,
                playerPhotoUrl = state.playerPhotoUrl,
                totalScore = state.totalScore,
                currentTurn = state.currentTurn,
                diceSum = if (state.diceZone.hasRolled) state.diceZone.diceValues.sum() else null,
                onBack = onBack
            )

            // Training Mode Banner (if enabled)
            if (isTrainingMode) {
                // When training mode is off, the first divider follows the stats bar directly.
                TrainingModeBannerCompact()
            }

            // Divider after game HUD
            HorizontalDivider(
                thickness = 2.dp,
                color = Color(0xFF909090)
            )

            // Score Grid takes the remaining height
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
            ) {
                // The weight(1f) Box lets the grid take whatever height is left between the two
                // dividers, and the grid gets the dice zone's roll count with each cell tap. Below
                // it, the dice zone keeps a 100 dp bottom inset and allows skipping a turn only
                // while the game is not over.
                AllerRetourScoreGrid(
                    grid = state.scoreGrid,
                    rollCount = state.diceZone.rollCount,
                    onCellClick = onCellClick
                )
            }

            // Divider before dice zone
            HorizontalDivider(
                thickness = 2.dp,
                color = Color(0xFF909090)
            )

            // Dice Zone
            DiceZone(
                state = state.diceZone,
                modifier = Modifier.padding(bottom = NAVIGATION_BAR_PADDING),
                canSkipTurn = !state.isGameOver,
                animationState = rollAnimationState,
                diceColor = diceColor,
                onRoll = onRoll,
                onDiceClick = onDiceClick
            )
        }

        // Score celebration toast (non-exceptional scores)
        if (celebrationState != null && !celebrationState.type.isExceptional) {
            // The toast and overlay conditions are complementary, so at most one of them is
            // composed for a given celebration.
            RemarkableScoreToast(
                isVisible = celebrationState.isVisible,
                celebrationType = celebrationState.type,
                score = celebrationState.score,
                columnName = celebrationState.columnName,
                onDismiss = onCelebrationDismiss
            )
        }

        // Score celebration overlay (exceptional only)
        if (celebrationState != null && celebrationState.type.isExceptional) {
            // Both celebration components share onCelebrationDismiss and receive isVisible, so the
            // caller decides when they show or hide.
            CelebrationOverlay(
                isVisible = celebrationState.isVisible,
                celebrationType = celebrationState.type,
                score = celebrationState.score,
                columnName = celebrationState.columnName,
                onDismiss = onCelebrationDismiss
            )
        }
    }
}
