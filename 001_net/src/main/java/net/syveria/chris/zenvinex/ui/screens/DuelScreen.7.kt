/*
 * Builds the duel screen from one DuelState snapshot plus callbacks, stacking a live score zone,
 * an optional turn-timer bar, the two players' grids with the dice area between them, and then the
 * game-over dialog and celebration overlays when their conditions hold. It keeps no state of its
 * own; it only reads and writes the two MutableState flags the caller passes in, setting the
 * forfeit flag to true from the grids container and the game-over flag to false when the dialog is
 * dismissed. The final result is worked out here from five per-column scores, not from total
 * scores. At most one celebration view is composed, chosen by whether the celebration type is
 * exceptional.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import net.syveria.chris.zenvinex.network.ApiClient
import net.syveria.chris.zenvinex.ui.components.ColumnScore
import net.syveria.chris.zenvinex.ui.components.CelebrationOverlay
import net.syveria.chris.zenvinex.ui.components.DiceRollAnimationState
import net.syveria.chris.zenvinex.ui.components.DuelCenterInfo
import net.syveria.chris.zenvinex.ui.components.DuelGridsContainer
import net.syveria.chris.zenvinex.ui.components.DuelPlayerInfo
import net.syveria.chris.zenvinex.ui.components.DuelScoreZone
import net.syveria.chris.zenvinex.ui.components.GameResult
import net.syveria.chris.zenvinex.ui.components.MultiGameOverDialog
import net.syveria.chris.zenvinex.ui.components.PlayerType
import net.syveria.chris.zenvinex.ui.components.RemarkableScoreToast

/**
 * Contenido de la pantalla de duelo: zona de marcador, barra de tiempo de turno,
 * grillas de ambos jugadores, diálogo de fin de partida y celebraciones.
 */
@Composable
internal fun DuelScreenContent(
    state: DuelState,
    playerType: net.syveria.chris.zenvinex.ui.components.PlayerType,
    opponentType: net.syveria.chris.zenvinex.ui.components.PlayerType,
    diceSum: Int,
    onPause: () -> Unit,
    scoreId: String?,
    apiClient: net.syveria.chris.zenvinex.network.ApiClient?,
    showAnalysis: Boolean,
    celebrationState: CelebrationState?,
    onCelebrationDismiss: () -> Unit,
    showForfeitDialog: androidx.compose.runtime.MutableState<Boolean>,
    onCellClick: (Int, Int) -> Unit,
    onCellLongClick: (Int, Int) -> Unit,
    rollAnimationState: DiceRollAnimationState,
    diceColor: String?,
    onRoll: () -> Unit,
    onToggleDie: (Int) -> Unit,
    showGameOverDialog: androidx.compose.runtime.MutableState<Boolean>,
    paddingValues: androidx.compose.foundation.layout.PaddingValues
) {
    // Padding from the scaffold is applied before the background, so the grey fill starts inside
    // that padding. The navigation-bar inset is applied after the background, so the fill reaches
    // under the bar while the children are kept clear of it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
            .background(Color(0xFFF5F5F5))
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Live Score Zone
        DuelScoreZone(
            player = DuelPlayerInfo(
                name = state.playerName,
                score = state.playerScore,
                duelPoints = state.playerDuelPoints,
                playerType = playerType,
                photoUrl = state.playerPhotoUrl
            ),
            opponent = DuelPlayerInfo(
                name = state.opponentName,
                score = state.opponentScore,
                duelPoints = state.opponentDuelPoints,
                playerType = opponentType,
                photoUrl = state.opponentPhotoUrl
            ),
            centerInfo = DuelCenterInfo(
                currentPlayerName = if (state.isPlayerTurn) state.playerName else state.opponentName,
                isPlayerTurn = state.isPlayerTurn,
                rollCount = if (state.isPlayerTurn) state.playerRollCount else state.opponentRollCount,
                moveCount = state.moveCount,
                totalMoves = state.totalMoves,
                diceSum = diceSum,
                timerSeconds = state.turnTimeRemaining
            ),
            gameMode = state.gameType,
            botLevel = if (state.isVsBot) state.botLevel else null
        )

        // Barra de progreso de turno
        if (state.turnTimeRemaining != null && state.turnTimeTotal != null) {
            // This branch only runs when both timer fields are non-null. Values above 30 give
            // green and 16 to 30 give orange. Anything 15 or below, zero included, gives red. For
            // example, 20 seconds left is orange.
            val timerColor = when {
                state.turnTimeRemaining > 30 -> Color(0xFF4CAF50)
                state.turnTimeRemaining > 15 -> Color(0xFFFF9800)
                else -> Color(0xFFF44336)
            }
            // Progress is the share of the turn still remaining. For example, 45 seconds left of
            // 60 fills 0.75 of the bar. It is passed as a lambda, so the value is read when the
            // indicator draws.
            LinearProgressIndicator(
                progress = { state.turnTimeRemaining.toFloat() / state.turnTimeTotal.toFloat() },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(4.dp),
                color = timerColor,
                trackColor = Color(0xFFE0E0E0)
            )
        }

        // Contenedor de grillas
        DuelGridsContainer(
            playerName = state.playerName,
            opponentName = state.opponentName,
            turnTimeRemaining = state.turnTimeRemaining,
            onPause = onPause,
            onForfeit = {
                showForfeitDialog.value = true
            },
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f, fill = false),
            playerGrid = {
                // Tablero del jugador
                PlayerScoreGrid(
                    state = state,
                    onCellClick = { r, c -> onCellClick(r, c) },
                    onCellLongClick = { r, c -> onCellLongClick(r, c) }
                )
            },
            opponentGrid = {
                // Tablero del oponente
                OpponentGrid(state = state)
            },
            centerContent = {
                DuelTurnArea(
                    state = state,
                    rollAnimationState = rollAnimationState,
                    diceColor = diceColor,
                    onRoll = onRoll,
                    onToggleDie = onToggleDie
                )
            }
        )

        // Game Over Dialog
        if (state.isGameOver && showGameOverDialog.value) {
            // Puntuaciones por columna (índices 109..113 de cellScores)
            val columnScores = (1..5).map { col ->
                ColumnScore(
                    playerScore = state.playerGrid.cellScores[108 + col],
                    opponentScore = state.opponentGrid.cellScores[108 + col]
                )
            }
            
            // Puntos de duelo por columna ganada; en empate se reparten a medias
            val colPoints = listOf(2.0f, 3.0f, 4.0f, 3.0f, 3.0f)
            // The duel point totals are floats because a tied column adds half its value to each
            // side. The five column values add up to 15.
            var playerDuelPts = 0f
            var opponentDuelPts = 0f
            // Index i (0..4) lines up with colPoints and with columns 1..5 read above. For
            // example, suppose the player wins columns 1 and 3 (2 + 4 = 6) and the opponent wins
            // columns 2 and 5 (3 + 3 = 6). If column 4 ties, each side gets 1.5, so both end on
            // 7.5.
            columnScores.forEachIndexed { i, cs ->
                when {
                    // When one column score is strictly greater, the whole column value goes to
                    // that side. Equal scores fall through to the half-split branch.
                    cs.playerScore > cs.opponentScore -> playerDuelPts += colPoints[i]
                    cs.opponentScore > cs.playerScore -> opponentDuelPts += colPoints[i]
                    else -> { playerDuelPts += colPoints[i] / 2f; opponentDuelPts += colPoints[i] / 2f }
                }
            }
            
            // Determinar resultado por puntos de duelo
            val result = when {
                // Only duel points decide the outcome, so a player with the higher total score can
                // still get DEFEAT. Equal duel points, such as 7.5 against 7.5, give DRAW.
                playerDuelPts > opponentDuelPts -> net.syveria.chris.zenvinex.ui.components.GameResult.VICTORY
                // This is reached only when the player's points are not greater, so it separates a
                // loss from a tie.
                opponentDuelPts > playerDuelPts -> net.syveria.chris.zenvinex.ui.components.GameResult.DEFEAT
                else -> net.syveria.chris.zenvinex.ui.components.GameResult.DRAW
            }
            
            // Here botLevel falls back to -1 when not playing a bot, while the score zone above
            // receives null in that case. Dismissing only clears showGameOverDialog. isGameOver
            // stays true, so the dialog shows again only if the caller sets the flag back to true.
            MultiGameOverDialog(
                result = result,
                playerPoints = playerDuelPts,
                opponentPoints = opponentDuelPts,
                playerName = state.playerName,
                opponentName = state.opponentName,
                playerTotalScore = state.playerScore,
                opponentTotalScore = state.opponentScore,
                playerPhotoUrl = state.playerPhotoUrl,
                opponentPhotoUrl = state.opponentPhotoUrl,
                botLevel = if (state.isVsBot) state.botLevel else -1,
                columnScores = columnScores,
                gameType = "ZENVINEX",
                scoreId = scoreId,
                apiClient = apiClient,
                showAnalysis = showAnalysis,
                onDismiss = {
                    showGameOverDialog.value = false
                }
            )
        }

        // Overlays de celebración
        if (celebrationState != null && !celebrationState.type.isExceptional) {
            // Non-exceptional celebrations use the toast. Its visibility comes from
            // celebrationState.isVisible rather than from whether it is composed, so a state
            // object can stay present while hidden.
            RemarkableScoreToast(
                isVisible = celebrationState.isVisible,
                celebrationType = celebrationState.type,
                score = celebrationState.score,
                columnName = celebrationState.columnName,
                playerName = celebrationState.playerName,
                onDismiss = onCelebrationDismiss
            )
        }
        // This condition is the exact complement of the toast's check on the same non-null state.
        // So exceptional celebrations get the full overlay and never the toast as well.
        if (celebrationState != null && celebrationState.type.isExceptional) {
            // The overlay gets the same fields and the same dismiss callback as the toast.
            // Clearing or hiding the celebration is left to the caller through
            // onCelebrationDismiss.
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
