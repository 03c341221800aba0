/*
 * Lays out the classic game screen as a vertical stack: a stats bar, an optional training banner,
 * a score grid, and the dice zone, with a celebration layer drawn on top. It holds no state of its
 * own. Everything it shows comes from the state object and the celebration state, and taps on
 * dice, the roll button and grid cells go straight to the caller's lambdas. The celebration
 * state's isExceptional flag picks the presentation: a toast when false, a full overlay when true,
 * and nothing when the state is null.
 */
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
import net.syveria.chris.zenvinex.ui.components.ClassicScoreGrid
import net.syveria.chris.zenvinex.ui.components.DiceRollAnimationState
import net.syveria.chris.zenvinex.ui.components.DiceZone
import net.syveria.chris.zenvinex.ui.components.RemarkableScoreToast
import net.syveria.chris.zenvinex.ui.components.TrainingModeBannerCompact

/**
 * Pantalla del juego Yams Clásico.
 * 
 * La celebración para puntuaciones no excepcionales se muestra como toast.
 */

private val STATUS_BAR_PADDING = 0.dp
/**
 * Both padding constants are 0.dp, so the column's top padding and the dice zone's bottom padding
 * add no space.
 */
private val NAVIGATION_BAR_PADDING = 0.dp

@Composable
private fun ClassicGameScreenContent(
    celebrationState: CelebrationState?,
    onCelebrationDismiss: () -> Unit,
    state: ClassicGameScreenState,
    onBack: () -> Unit,
    isTrainingMode: Boolean,
    rollAnimationState: DiceRollAnimationState,
    diceColor: String,
    onRoll: () -> Unit,
    onDiceClick: (Int) -> Unit,
    onLeftCellClick: (Int) -> Unit,
    onRightCellClick: (Int) -> Unit,
    paddingValues: PaddingValues,
) {
    // The outer Box applies the caller's paddingValues. Because Box draws its children in order,
    // the celebration composables declared after the Column appear above the whole game layout.
    Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFF5F5F5))
                .padding(
                    start = 0.dp,
                    top = STATUS_BAR_PADDING,
                    end = 0.dp,
                    bottom = 0.dp
                )
        ) {
            // The dice sum stays null until the dice zone reports a roll, so no sum appears before
            // the first throw. For example, dice 3, 3, 5, 1, 6 give 18.
            ClassicStatsBar(
                playerName = state.playerName,
                playerPhotoUrl = state.playerPhotoUrl,
                totalScore = state.totalScore,
                currentTurn = state.currentTurn,
                diceSum = if (state.diceZone.hasRolled) state.diceZone.diceValues.sum() else null,
                onBack = onBack
            )
            
            // Banner de modo entrenamiento (solo si isTrainingMode es true)
            if (isTrainingMode) {
                TrainingModeBannerCompact()
            }
            
            HorizontalDivider(
                thickness = 2.dp,
                color = Color(0xFF909090)
            )
            
            // weight(1f) gives the grid all the height left after the stats bar, banner, dividers
            // and dice zone are measured. This keeps the dice zone pinned to the bottom instead of
            // being pushed off screen by a tall grid.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // Grilla de puntuación
                ClassicScoreGrid(
                    rows = state.scoreGrid,
                    onLeftCellClick = onLeftCellClick,
                    onRightCellClick = onRightCellClick
                )
            }
            
            // Separador y zona de dados
            HorizontalDivider(
                thickness = 2.dp,
                color = Color(0xFF909090)
            )
            // The dice zone is active only while the game is not over. Roll clicks and die toggles
            // are forwarded unchanged to onRoll and onDiceClick.
            DiceZone(
                zone = state.diceZone,
                modifier = Modifier
                    .padding(
                        start = 0.dp,
                        top = 0.dp,
                        end = 0.dp,
                        bottom = NAVIGATION_BAR_PADDING + 0.dp
                    ),
                isGameActive = !state.isGameOver,
                rollAnimationState = rollAnimationState,
                selectedDiceColor = diceColor,
                onRollClick = onRoll,
                onDieToggle = onDiceClick
            )
        }
            // ═══════════════════════════════════════════════════════════
            // Overlays de Celebración (Toast y Overlay según el tipo)
            // ═══════════════════════════════════════════════════════════
            
        // Celebración para puntuaciones normales - Toast
        if (celebrationState != null && !celebrationState.type.isExceptional) {
            // This condition and the one for the overlay below are mutually exclusive, so at most
            // one celebration is composed at a time. Visibility is driven by the isVisible flag
            // passed along, and dismissal goes to onCelebrationDismiss.
            RemarkableScoreToast(
                isVisible = celebrationState.isVisible,
                celebrationType = celebrationState.type,
                score = celebrationState.score,
                columnName = celebrationState.columnName,
                onDismiss = onCelebrationDismiss
            )
        }
        
        // Celebración para puntuaciones excepcionales - Overlay completo
        if (celebrationState != null && celebrationState.type.isExceptional) {
            // Exceptional celebrations get the full overlay, which receives the same score, column
            // name and dismiss callback as the toast.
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
