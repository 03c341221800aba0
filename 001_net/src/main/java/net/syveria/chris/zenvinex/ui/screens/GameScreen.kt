/*
 * Runs a solo ZenviNex game in Compose: GameScreenDemo owns all game state, and GameScreen with
 * GameScreenContent only draws it. The state lives in remembered MutableState holders. The
 * composable reads them through delegates, while the plain handler functions (handleRollClick,
 * handleCellClick, handleCellDoubleClick, toggleDiceReroll) read and write the same holders
 * directly. Control flows from roll and cell callbacks into GameEngine, which computes potential
 * scores, placed scores and completion. Flag-keyed LaunchedEffects then run the delayed
 * auto-validation of an announced cell and the next turn's auto-roll. Nothing below the recovery
 * step composes until a saved game is resumed or a session id is generated, and game over triggers
 * local storage, achievements and score submission.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import net.syveria.chris.zenvinex.database.LocalDatabaseRepository
import net.syveria.chris.zenvinex.database.models.GameMode
import net.syveria.chris.zenvinex.database.models.LocalScore
import net.syveria.chris.zenvinex.database.models.SavedGameMode
import net.syveria.chris.zenvinex.database.models.SavedGameSummary
import net.syveria.chris.zenvinex.database.models.SavedGameType
import net.syveria.chris.zenvinex.database.models.ScoreCategory
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.game.TurnLogRecorder
import net.syveria.chris.zenvinex.game.formatDateIso
import net.syveria.chris.zenvinex.game.formatDateLocale
import net.syveria.chris.zenvinex.network.ApiClient
import net.syveria.chris.zenvinex.network.ApiConfig
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.MoveIndexCalculator
import net.syveria.chris.zenvinex.network.models.SaveGameStateRequest
import net.syveria.chris.zenvinex.network.models.SubmitScoreRequest
import net.syveria.chris.zenvinex.playgames.AchievementChecker
import net.syveria.chris.zenvinex.playgames.AchievementProcessor
import net.syveria.chris.zenvinex.ui.components.CelebrationOverlay
import net.syveria.chris.zenvinex.ui.components.DiceRollAnimationState
import net.syveria.chris.zenvinex.ui.components.DiceZone
import net.syveria.chris.zenvinex.ui.components.DiceZoneState
import net.syveria.chris.zenvinex.ui.components.PlayerAvatar
import net.syveria.chris.zenvinex.ui.components.PlayerType
import net.syveria.chris.zenvinex.ui.components.RemarkableScoreToast
import net.syveria.chris.zenvinex.ui.components.RemarkableScoreType
import net.syveria.chris.zenvinex.ui.components.ScoreGrid
import net.syveria.chris.zenvinex.ui.components.SingleRecoveryDialog
import net.syveria.chris.zenvinex.ui.components.TrainingModeBannerCompact
import net.syveria.chris.zenvinex.ui.components.ZenviNexGameOverDialog
import net.syveria.chris.zenvinex.ui.components.rememberDiceRollState
import net.syveria.chris.zenvinex.ui.components.resetTurn
import net.syveria.chris.zenvinex.ui.components.roll
import net.syveria.chris.zenvinex.ui.components.toggleDiceToReroll
import net.syveria.chris.zenvinex.ui.game.GameCacheUtils
import net.syveria.chris.zenvinex.ui.game.GameEngine
import net.syveria.chris.zenvinex.ui.game.GameScoreFormatter
import net.syveria.chris.zenvinex.ui.game.GameStateSyncHelper
import net.syveria.chris.zenvinex.ui.theme.yellowStats
import net.syveria.chris.zenvinex.util.isDebugBuild
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.cd_back
import zenvinex.composeapp.generated.resources.col_annonce
import zenvinex.composeapp.generated.resources.col_descendant
import zenvinex.composeapp.generated.resources.col_libre
import zenvinex.composeapp.generated.resources.col_montant
import zenvinex.composeapp.generated.resources.col_sec
import zenvinex.composeapp.generated.resources.dice_sum
import zenvinex.composeapp.generated.resources.select_at_least_one_dice
import zenvinex.composeapp.generated.resources.tour_format

/**
 * Extra top padding for the content column, added on top of the Scaffold's inner padding; zero
 * adds nothing.
 */
private val STATUS_BAR_PADDING = 0.dp
/**
 * Bottom padding under DiceZone, added on top of the Scaffold's inner padding.
 */
private val NAVIGATION_BAR_PADDING = 4.dp

/**
 * The primary screen for playing a ZenviNex game.
 * Orchestrates the roll area and the score grid.
 *
 * @param state The current state of the game.
 * @param modifier The modifier to be applied to the screen.
 * @param showGameOverDialog Whether to show the game over dialog.
 * @param isTrainingMode Whether the game is in training mode.
 * @param rollAnimationState State of the roll animation.
 * @param diceColor The chosen color for the 3D dice.
 * @param celebrationState State for the celebration effect on line completion.
 * @param snackbarMessage The message to display in a Snackbar.
 * @param onRoll Callback for when the roll button is clicked.
 * @param onDiceClick Callback for when a die is clicked.
 * @param onCellClick Callback for when a score cell is left-clicked.
 * @param onCellAnnounce Callback for when a score cell is right-clicked.
 * @param onCellDoubleClick Callback for when a score cell is double-clicked.
 * @param onForfeit Callback for forfeiting the game (not used by this screen).
 * @param onBack Callback for when a back navigation is requested.
 * @param onGameOverDismiss Callback for when the user closes the game over dialog.
 * @param onCelebrationDismiss Callback for when the celebration animation finishes.
 * @param onSnackbarDismiss Callback for when the snackbar is dismissed.
 * @param scoreId The database ID of the game score, for server analysis.
 * @param apiClient The API client for server analysis.
 * @param showAnalysis Whether to show the server analysis button.
 */
@Composable
fun GameScreen(
    state: GameScreenState,
    modifier: Modifier = Modifier,
    showGameOverDialog: Boolean = true,
    isTrainingMode: Boolean = false,
    rollAnimationState: DiceRollAnimationState? = DiceRollAnimationState(),
    diceColor: String? = null,
    celebrationState: CelebrationState? = null,
    snackbarMessage: String? = null,
    onRoll: () -> Unit = {},
    onDiceClick: (Int) -> Unit = {},
    onCellClick: (Int, Int) -> Unit = { _, _ -> },
    onCellAnnounce: (Int, Int) -> Unit = { _, _ -> },
    onCellDoubleClick: (Int, Int) -> Unit = { _, _ -> },
    onForfeit: () -> Unit = {},
    onBack: () -> Unit = {},
    onGameOverDismiss: () -> Unit = onBack,
    onReplay: (() -> Unit)? = null,
    onCelebrationDismiss: () -> Unit = {},
    onSnackbarDismiss: () -> Unit = {},
    scoreId: String? = null,
    apiClient: ApiClient? = null,
    showAnalysis: Boolean = true
) {
    // Remembered so a snackbar that is showing survives recomposition of this screen.
    val snackbarHostState = remember { SnackbarHostState() }

    // The effect restarts whenever snackbarMessage changes. showSnackbar suspends until the
    // snackbar is dismissed, so it runs in a child coroutine while this body waits, dismisses it
    // and calls onSnackbarDismiss. GameScreenDemo clears the message to null there, which lets the
    // same text trigger the effect again later.
    LaunchedEffect(snackbarMessage) {
        if (snackbarMessage != null) {
            launch {
                snackbarHostState.showSnackbar(snackbarMessage)
            }
            delay(1000) // 1 second duration
            snackbarHostState.currentSnackbarData?.dismiss()
            onSnackbarDismiss()
        }
    }

    // The Scaffold hands its inner padding to GameScreenContent, which applies it to the whole
    // content box.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        snackbarHost = {
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier.padding(top = 48.dp, start = 48.dp, end = 48.dp)
            ) {
                // A plain Snackbar that shows only the message text, with no action button.
                Snackbar {
                    Text(text = it.visuals.message)
                }
            }
        },
        content = { paddingValues ->
            GameScreenContent(
                state = state,
                isTrainingMode = isTrainingMode,
                diceRollAnimationState = rollAnimationState,
                celebrationState = celebrationState,
                onCelebrationDismiss = onCelebrationDismiss,
                onBack = onBack,
                diceColor = diceColor,
                paddingValues = paddingValues,
                onRoll = onRoll,
                onDiceClick = onDiceClick,
                onCellClick = onCellClick,
                onCellAnnounce = onCellAnnounce,
                onCellDoubleClick = onCellDoubleClick
            )
        }
    )

    // Composed after the Scaffold, so the dialog draws over the game. showGameOverDialog lets the
    // caller hide it after dismissal while isGameOver stays true.
    if (state.isGameOver && showGameOverDialog) {
        // Row 18 is read for columns 1 to 5 and passed to the dialog as columnScores; column 0 is
        // skipped, and a null score counts as 0.
        val score1 = state.scoreGrid.cells[18][1].score ?: 0
        val score2 = state.scoreGrid.cells[18][2].score ?: 0
        val score3 = state.scoreGrid.cells[18][3].score ?: 0
        val score4 = state.scoreGrid.cells[18][4].score ?: 0
        val score5 = state.scoreGrid.cells[18][5].score ?: 0
        ZenviNexGameOverDialog(
            finalScore = state.totalScore,
            columnScores = listOf(score1, score2, score3, score4, score5),
            playerName = state.playerName,
            scoreId = scoreId,
            apiClient = apiClient,
            showAnalysis = showAnalysis,
            onDismiss = onGameOverDismiss,
            onReplay = onReplay,
            onHome = onBack
        )
    }
}

// Game statistics bar: back button, the player's avatar and name, the
// turn counter, the dice sum and the total score.
@Composable
private fun GameStatsBar(
    playerName: String,
    playerPhotoUrl: String?,
    totalScore: Int,
    currentTurn: Int,
    diceSum: Int?,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Left to right: back button, avatar, name and turn column, then the score box at the far end.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(yellowStats)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(
            onClick = onBack
        ) {
            Icon(
                imageVector = Icons.Filled.ArrowBack,
                contentDescription = stringResource(Res.string.cd_back),
                tint = Color(0xFF2E2521)
            )
        }

        // A photo URL selects the online avatar; without one the local avatar is drawn.
        PlayerAvatar(
            playerType = if (playerPhotoUrl != null) PlayerType.Online(playerPhotoUrl) else PlayerType.Local,
            playerName = playerName,
            size = 40.dp
        )
        
        Spacer(modifier = Modifier.width(8.dp))
        
        // weight(1f) gives this column all remaining width, which pushes the score box to the
        // right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = playerName,
                color = Color(0xFF333333),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            // The second argument is the fixed 70, the same count that submitGameScoreDemo sends
            // as totalMoves.
            Text(
                text = stringResource(Res.string.tour_format, currentTurn, 70),
                color = Color(0xFF666666),
                fontSize = 12.sp
            )
            
            // GameScreenContent passes null until the dice have been rolled, so the sum line is
            // hidden before the first roll.
            if (diceSum != null) {
                Text(
                    text = stringResource(Res.string.dice_sum, diceSum),
                    color = Color(0xFF333333),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        
        // The category is always computed under GameMode.ZENVINEX, whatever mode is being played,
        // and both score colours derive from it.
        val scoreCategory = ScoreCategory.fromScore(totalScore, GameMode.ZENVINEX)
        // Background and text colour come from the same category, so the text contrast follows the
        // background.
        val scoreBackgroundColor = getScoreCategoryColor(scoreCategory)
        val scoreTextColor = getScoreCategoryTextColor(scoreCategory)

        // Only the top-end and bottom-start corners are rounded. The same shape is used for the
        // border and the background so their outlines match.
        val scoreShape = RoundedCornerShape(
            topStart = 0.dp,
            topEnd = 20.dp,
            bottomEnd = 0.dp,
            bottomStart = 20.dp
        )

        // The border and background are applied before the padding, so the padding sits inside the
        // coloured area around the score text.
        Box(
            modifier = Modifier
                .border(1.dp, Color(0xFF888888), scoreShape)
                .background(scoreBackgroundColor, scoreShape)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = totalScore.toString(),
                color = scoreTextColor,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

// Helpers that map score categories to colours, build the localized column names for the
// celebration display, and detect remarkable scores for a given row.

private fun getScoreCategoryColor(category: ScoreCategory) = when (category) {
    // The when has no else branch, so a new ScoreCategory value will not compile until it gets a
    // colour here.
    ScoreCategory.BLANC -> Color.White
    ScoreCategory.JAUNE -> Color(0xFFE8EA43)
    ScoreCategory.VERT -> Color(0xFF24CB24)
    ScoreCategory.BLEU -> Color(0xFF2C2CE4)
    ScoreCategory.ROUGE -> Color(0xFFE92222)
    ScoreCategory.NOIR -> Color(0xFF333333)
}

/**
 * Dark text on the two light backgrounds, BLANC white and JAUNE yellow; white text on every other
 * category.
 */
private fun getScoreCategoryTextColor(category: ScoreCategory) = when (category) {
    ScoreCategory.BLANC, ScoreCategory.JAUNE -> Color(0xFF333333)
    else -> Color.White
}

/**
 * Index 0 is an empty string so a list index equals a grid column number: column 1 gives col_libre
 * and column 5 gives col_annonce. Callers use getOrNull(column), so a column outside 0..5 gives
 * null.
 */
@Composable
private fun localizedCelebrationColumnNames(): List<String> = listOf(
    "",
    stringResource(Res.string.col_libre),
    stringResource(Res.string.col_descendant),
    stringResource(Res.string.col_montant),
    stringResource(Res.string.col_sec),
    stringResource(Res.string.col_annonce)
)

/**
 * A zero score never celebrates, so a scratched cell gets nothing. Otherwise rows 8 to 11, 14 and
 * 15 map to a type and every other row returns null. For example, row 11 with score 20 gives
 * CARRE, and row 11 with 0 gives null.
 */
private fun detectRemarkableScore(row: Int, score: Int): net.syveria.chris.zenvinex.ui.components.RemarkableScoreType? {
    if (score == 0) return null
    return when (row) {
        8 -> net.syveria.chris.zenvinex.ui.components.RemarkableScoreType.BRELAN
        9 -> net.syveria.chris.zenvinex.ui.components.RemarkableScoreType.FULL
        10 -> net.syveria.chris.zenvinex.ui.components.RemarkableScoreType.SUITE
        11 -> net.syveria.chris.zenvinex.ui.components.RemarkableScoreType.CARRE
        14 -> net.syveria.chris.zenvinex.ui.components.RemarkableScoreType.MOINS_8
        15 -> net.syveria.chris.zenvinex.ui.components.RemarkableScoreType.YAMS
        else -> null
    }
}

/**
 * Stateful solo game. It offers recovery of a saved solo game, then rolls, plays, saves and
 * submits. All the logic runs through the holders declared below and the handlers passed to
 * GameScreen.
 */
@Composable
fun GameScreenDemo(
    playerName: String = "Joueur",
    playerPhotoUrl: String? = null,
    diceColor: String? = null,
    resumeSessionId: String? = null,
    onBack: () -> Unit = {},
    /** A new game of this mode, asked from the game-over dialog. */
    onReplay: (() -> Unit)? = null
) {
    // Resolved during composition because stringResource is composable, while the handlers that
    // need the names run outside composition.
    val celebrationColumnNames = localizedCelebrationColumnNames()
    // Each state pairs a raw holder with a delegate. The composable reads the delegate, and
    // non-composable handlers receive the holder so they see and write the same value.
    val sessionIdState = remember { mutableStateOf<String?>(null) }
    var sessionId by sessionIdState
    val showRecoveryDialogState = remember { mutableStateOf(false) }
    var showRecoveryDialog by showRecoveryDialogState
    val recoveryGameState = remember { mutableStateOf<SavedGameSummary?>(null) }
    var recoveryGame by recoveryGameState

    // Starts from an empty GameScreenState carrying only the player's name and photo. Restore,
    // rolls and placements replace it through copy.
    val stateState = remember {
        mutableStateOf(
            GameScreenState(
                playerName = playerName,
                playerPhotoUrl = playerPhotoUrl
            )
        )
    }
    var state by stateState

    // The set is mutated in place by add. That alone does not recompose, so the UI updates only
    // when a handler copies it into state.playedCells as an immutable set.
    val playedCellsState = remember { mutableStateOf(mutableSetOf<Pair<Int, Int>>()) }
    var playedCells by playedCellsState

    // A plain remembered list, not state. Appending move indices triggers no recomposition, and
    // the list is read by auto-save and score submission.
    val movesList = remember { mutableListOf<Int>() }
    // Records every roll and placed move of the game; submitGameScoreDemo sends its toJson output
    // as turnLog.
    val turnLogRecorder = remember { TurnLogRecorder() }

    // Guards the first-roll effect. restoreGame sets it to true so a resumed game keeps its saved
    // dice instead of rolling again.
    val hasAutoRolledState = remember { mutableStateOf(false) }
    var hasAutoRolled by hasAutoRolledState
    // pendingAutoRoll and pendingAutoValidation act as effect keys: setting one to true starts
    // delayed work, and that work resets it to false.
    val pendingAutoRollState = remember { mutableStateOf(false) }
    var pendingAutoRoll by pendingAutoRollState
    val pendingAutoValidationState = remember { mutableStateOf(false) }
    var pendingAutoValidation by pendingAutoValidationState
    // Set to false by onGameOverDismiss, which hides the dialog while the finished grid stays on
    // screen.
    val showGameOverDialogState = remember { mutableStateOf(true) }
    val showGameOverDialog by showGameOverDialogState
    // Null until the server accepts the score. It then holds the server's score id, which
    // GameScreen passes to the game-over dialog.
    val submitScoreIdState = remember { mutableStateOf<String?>(null) }
    var submitScoreId by submitScoreIdState
    val snackbarMessageState = remember { mutableStateOf<String?>(null) }
    val snackbarMessage by snackbarMessageState
    // Resolved here because handleRollClick is not composable and needs the text for its snackbar.
    val selectDiceMessage = stringResource(Res.string.select_at_least_one_dice)
    // The animation state plus two triggers, one for all dice and one taking a BooleanArray for
    // the chosen dice.
    val (rollAnimationState, triggerRollAll, triggerRollForDice) = rememberDiceRollState()
    val celebrationStateState = remember { mutableStateOf<CelebrationState?>(null) }
    val celebrationState by celebrationStateState

    // With no dependencies there is no settings fetch, no Play Games manager and no score
    // submission, and playerId is empty.
    val deps = AppDependencies.getOrNull()
    val currentPlayer = deps?.authManager?.getCurrentPlayer()
    // An empty string stands for no signed-in player; the recovery lookup turns it into null.
    val playerId = currentPlayer?.id ?: ""

    // Settings
    val showAnalysisState = remember { mutableStateOf(true) }
    var showAnalysis by showAnalysisState
    // Fetched once per entry into composition. On an error showAnalysis keeps its default of true.
    LaunchedEffect(Unit) {
        deps?.let { d ->
            when (val result = d.apiClient.getSettings()) {
                is ApiResult.Success -> showAnalysis = result.data.showAnalysis
                is ApiResult.Error -> {}
            }
        }
    }

    // Restores a saved game: grid, played cells, dice, announcement, moves and its session id.
    fun restoreGame(g: SavedGameSummary) {
        // The result pairs the restored state (first) with the played cells (second). When it is
        // null nothing is restored, but the dialog is still closed below.
        val result = GameCacheUtils.restoreZenviNexGame(g.sessionId)
        if (result != null) {
            // The save holds no player, so the name and photo of this screen are kept.
            state = result.first.copy(playerName = state.playerName, playerPhotoUrl = state.playerPhotoUrl)
            // Copied into a new mutable set, because the handlers add to this set in place.
            playedCells = result.second.toMutableSet()
            sessionId = g.sessionId
            // The saved move indices are appended to movesList so later placements continue the
            // same history.
            movesList.addAll(GameCacheUtils.restoreMoveHistory(g.sessionId))
            // Marks the first roll as done, so the first-roll effect leaves the restored dice as
            // they are.
            hasAutoRolled = true
        }
        showRecoveryDialog = false
    }

    // Game recovery
    LaunchedEffect(playerId) {
        // An empty playerId (no signed-in player) is passed as null. Only solo games are offered
        // here (duel saves of the same type are resumed by the duel screens).
        val savedGames = GameCacheUtils.getRecoverableGames(SavedGameType.ZENVINEX, playerId.ifEmpty { null })
            .filter { it.gameMode == SavedGameMode.SOLO }
        // If three solo saves exist and resumeSessionId matches the second, that one is offered;
        // with no match, the first one in the list is offered.
        if (savedGames.isNotEmpty()) {
            // The game chosen in the Games list is the one offered, otherwise the newest one.
            recoveryGame = savedGames.firstOrNull { it.sessionId == resumeSessionId } ?: savedGames.first()
            showRecoveryDialog = true
        } else {
            // With no save to offer, a fresh session id is set at once and no dialog appears.
            sessionId = GameCacheUtils.generateSessionId()
        }
    }

    // While the dialog is up, the early return below keeps every effect and GameScreen out of
    // composition.
    if (showRecoveryDialog && recoveryGame != null) {
        SingleRecoveryDialog(
            game = recoveryGame!!,
            onRecover = { restoreGame(recoveryGame!!) },
            onNewGame = remember {
                {
                    // A new game deletes the offered save before starting a fresh session, whereas
                    // dismissing keeps the save and still starts a fresh session.
                    GameCacheUtils.deleteGame(recoveryGame!!.sessionId)
                    sessionId = GameCacheUtils.generateSessionId()
                    showRecoveryDialog = false
                }
            },
            onDismiss = remember {
                {
                    sessionId = GameCacheUtils.generateSessionId()
                    showRecoveryDialog = false
                }
            }
        )
        // Returning here means none of the effects below start until the dialog is resolved.
        return
    }

    // Stays blank until restore or a generated id sets sessionId, so auto-save always has an id to
    // write under.
    if (sessionId == null) return

    // Auto-validation after forced move
    LaunchedEffect(pendingAutoValidation) {
        // handleRollClick sets the flag on the third roll when a cell is announced. The 1 s delay
        // lets the final dice be seen before the announced cell is scored automatically.
        if (pendingAutoValidation && state.announcedCell != null) {
            delay(1000L)

            // announcedCell is read again after the delay; if it is gone, the flag is cleared and
            // nothing is placed.
            val (row, column) = state.announcedCell ?: run {
                pendingAutoValidation = false
                return@LaunchedEffect
            }
            val score = GameEngine.calculateScoreForCell(
                diceValues = state.diceZone.diceValues,
                row = row,
                col = column,
                currentGrid = state.scoreGrid
            )

            // Row 7 of the column is read before and after placing; a change from 0 to a positive
            // value means this move earned the column bonus.
            val oldBonusScore = state.scoreGrid.cells[7][column].score ?: 0

            turnLogRecorder.onMove(
                row = row,
                col = column,
                score = score
            )

            // The set is added to in place; the state.copy below publishes it as an immutable set.
            playedCells.add(row to column)
            // Each placed move is also appended to movesList as a ZENVINEX move index.
            movesList.add(MoveIndexCalculator.computeIndex(row, column, "ZENVINEX"))

            val newGrid = GameEngine.placeScore(
                row = row,
                col = column,
                score = score,
                currentGrid = state.scoreGrid,
                playedCells = playedCells
            )

            val newBonusScore = newGrid.cells[7][column].score ?: 0
            // If the old row-7 value is 0 and the new one is N > 0, a BONUS celebration shows N;
            // otherwise the row and score decide through detectRemarkableScore.
            val bonusJustEarned = oldBonusScore == 0 && newBonusScore > 0

            val celeBonus = if (bonusJustEarned) RemarkableScoreType.BONUS else detectRemarkableScore(row, score)
            if (celeBonus != null) {
                // A bonus celebration shows the bonus amount; any other celebration shows the
                // score just placed.
                val celeBonusScore = if (celeBonus == RemarkableScoreType.BONUS) newBonusScore else score
                celebrationStateState.value = CelebrationState(
                    isVisible = true,
                    type = celeBonus,
                    score = celeBonusScore,
                    columnName = celebrationColumnNames.getOrNull(column)
                )
            }

            // Completion is judged from played cells only; when the game ends, no next roll is
            // scheduled.
            val isGameOver = GameEngine.isGameComplete(playedCells)

            state = state.copy(
                scoreGrid = newGrid,
                playedCells = playedCells.toSet(),
                totalScore = newGrid.totalScore,
                isGameOver = isGameOver,
                // The announced cell is now played: the next turn starts without an announcement.
                announcedCell = null
            )

            // The flag is cleared so a later announcement can set it again and restart this
            // effect.
            pendingAutoValidation = false

            if (!isGameOver) {
                // Hands over to the auto-roll effect, which starts the next turn after another
                // second.
                pendingAutoRoll = true
            }
        }
    }

    // Auto-roll after forced move
    LaunchedEffect(pendingAutoRoll) {
        // Starts the next turn: resetTurn then roll, logs the roll with no kept dice, and
        // recomputes potentials with no announcement.
        if (pendingAutoRoll) {
            delay(1000L)
            // Completion is checked again after the delay before the dice are rolled.
            val isGameOver = GameEngine.isGameComplete(playedCells)
            if (!isGameOver) {
                triggerRollAll()
                val newDiceZone = state.diceZone.resetTurn().roll()

                turnLogRecorder.onRoll(
                    dice = newDiceZone.diceValues,
                    kept = BooleanArray(5)
                )

                val newScoreGrid = GameEngine.calculatePotentialScores(
                    diceValues = newDiceZone.diceValues,
                    currentGrid = state.scoreGrid,
                    playedCells = playedCells,
                    rollCount = newDiceZone.rollCount,
                    announcedCell = null
                )
                state = state.copy(
                    diceZone = newDiceZone,
                    scoreGrid = newScoreGrid
                )
            }
            // Cleared in every case, including a finished game, so the next placement can set it
            // again.
            pendingAutoRoll = false
        }
    }

    // First dice roll
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once when the effect first composes, which is only after the
        // recovery step has let composition reach here.
        if (!hasAutoRolled) {
            hasAutoRolled = true
            // Rolls all five dice; the first roll keeps nothing, hence the all-false kept array in
            // the log.
            val newDiceZone = state.diceZone.roll()

            turnLogRecorder.onRoll(
                dice = newDiceZone.diceValues,
                kept = BooleanArray(5)
            )

            val newScoreGrid = GameEngine.calculatePotentialScores(
                diceValues = newDiceZone.diceValues,
                currentGrid = state.scoreGrid,
                playedCells = playedCells,
                rollCount = newDiceZone.rollCount,
                announcedCell = null
            )
            state = state.copy(
                diceZone = newDiceZone,
                scoreGrid = newScoreGrid
            )
        }
    }

    // Recomputes potential scores whenever the dice or the announced cell change. The handlers
    // also recompute, so this keeps the grid in step with any dice change made elsewhere.
    LaunchedEffect(state.diceZone.dice, state.announcedCell) {
        gameScreenDemoUpdatePotentialScores(stateState, playedCellsState, state.diceZone, state.announcedCell)
    }

    // Passed to the sync helper; Compose cancels this scope when the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // Auto-save
    LaunchedEffect(state.playedCells, state.diceZone.rollCount) {
        // Saves only in mid-game, after a roll and with at least one cell placed. A finished game
        // is skipped because game over deletes its save.
        sessionId?.let { localSessionId ->
            if (!state.isGameOver && state.diceZone.rollCount > 0 && playedCells.isNotEmpty()) {
                GameCacheUtils.saveZenviNexGame(
                    sessionId = localSessionId,
                    state = state,
                    playedCells = playedCells,
                    playerId = playerId,
                    moveHistory = movesList.toList()
                )

                GameStateSyncHelper.syncZenviNexGame(
                    scope = coroutineScope,
                    sessionId = localSessionId,
                    state = state,
                    playedCells = playedCells,
                    playerId = playerId
                )
            }
        }
    }

    // Game over
    LaunchedEffect(state.isGameOver) {
        if (state.isGameOver) {
            // The finished game's save is deleted so it is no longer offered for recovery.
            sessionId?.let { GameCacheUtils.deleteGame(it) }

            // The grid is flattened row by row: column 0 becomes -1 and a null score becomes 0.
            // For rows with six cells, row 2 column 3 lands at index 15.
            val cellScores = mutableListOf<Int>()
            for (i in state.scoreGrid.cells.indices) {
                for (j in state.scoreGrid.cells[i].indices) {
                    if (j == 0) {
                        cellScores.add(-1)
                    } else {
                        cellScores.add(state.scoreGrid.cells[i][j].score ?: 0)
                    }
                }
            }
            // One instant is formatted twice: locale text for the local record and ISO text for
            // the server.
            val now = kotlin.time.Clock.System.now()
            val localDateTime = now.toLocalDateTime(TimeZone.currentSystemDefault())
            val localPlayedAt = formatDateLocale(localDateTime)
            val isoPlayedAt = formatDateIso(localDateTime)
            val localScore = LocalScore(
                total = state.totalScore,
                cellScores = cellScores,
                date = localPlayedAt,
                playerName = state.playerName
            )
            // The score is stored locally before any network call, so it does not depend on
            // submission.
            LocalDatabaseRepository().insertScore(
                mode = GameMode.ZENVINEX,
                score = localScore
            )

            // Achievements are checked from the same formatted score data that is sent to the
            // server.
            val achievementScoreData = GameScoreFormatter.formatZenviNex(state.scoreGrid, state.totalScore)
            val achievementActions = AchievementChecker.checkZenviNexAchievements(achievementScoreData)
            AchievementProcessor.process(achievementActions, deps?.playGamesManager)

            // Submission needs dependencies and a total that ApiConfig.isScoreValid accepts for
            // ZENVINEX; otherwise only the local record and achievements happen.
            if (deps != null && ApiConfig.isScoreValid("ZENVINEX", state.totalScore)) {
                // sessionId is captured before launching, so the submission uses the id of the
                // game that just ended.
                val currentSessionId = sessionId
                // Score submission runs in the application scope so it outlives this screen
                deps.applicationScope.launch {
                    // On success the server's score id is stored in submitScoreId, which is handed
                    // to GameScreen together with the API client.
                    submitGameScoreDemo(deps, stateState, playedCellsState, submitScoreIdState, currentSessionId, movesList, isoPlayedAt, turnLogRecorder)
                }
            }
        }
    }

    // No signed-in player means training mode, which here only shows the banner.
    val isTrainingMode = currentPlayer == null

    // The handlers are remembered lambdas that close over MutableState holders rather than
    // delegate values, so each call reads the current state.
    GameScreen(
        state = state,
        showGameOverDialog = showGameOverDialog,
        showAnalysis = showAnalysis,
        rollAnimationState = rollAnimationState,
        diceColor = diceColor,
        celebrationState = celebrationState,
        snackbarMessage = snackbarMessage,
        onDiceClick = remember { { index -> toggleDiceReroll(stateState, index) } },
        onCellClick = remember { { _, _ -> } },
        onRoll = remember(selectDiceMessage, triggerRollAll, triggerRollForDice, turnLogRecorder) {
            {
                handleRollClick(selectDiceMessage, triggerRollAll, triggerRollForDice, turnLogRecorder, stateState, snackbarMessageState, playedCellsState, pendingAutoValidationState)
            }
        },
        onCellDoubleClick = remember(turnLogRecorder, movesList, celebrationColumnNames, triggerRollAll) {
            { row, column ->
                handleCellDoubleClick(turnLogRecorder, movesList, celebrationColumnNames, triggerRollAll, stateState, playedCellsState, celebrationStateState, row, column)
            }
        },
        onCellAnnounce = remember { { row, column -> handleCellClick(stateState, playedCellsState, row, column) } },
        onCelebrationDismiss = remember { { celebrationStateState.value = null } },
        onGameOverDismiss = remember { { showGameOverDialogState.value = false } },
        onSnackbarDismiss = remember { { snackbarMessageState.value = null } },
        onBack = onBack,
        onReplay = onReplay,
        scoreId = submitScoreId,
        apiClient = deps?.apiClient,
        isTrainingMode = isTrainingMode
    )
}

/**
 * These helpers read and write the holders directly, so code outside composition always sees the
 * latest value.
 */
private fun gameScreenDemoReadState(stateDelegate: MutableState<GameScreenState>): GameScreenState = stateDelegate.value

private fun gameScreenDemoWriteState(stateDelegate: MutableState<GameScreenState>, state: GameScreenState) {
    stateDelegate.value = state
}

private fun gameScreenDemoReadPlayedCells(playedCellsDelegate: MutableState<MutableSet<Pair<Int, Int>>>): Set<Pair<Int, Int>> = playedCellsDelegate.value

// Recomputes the grid's potential scores once the dice have been rolled.
private fun gameScreenDemoUpdatePotentialScores(
    stateDelegate: MutableState<GameScreenState>,
    playedCellsDelegate: MutableState<MutableSet<Pair<Int, Int>>>,
    diceZone: DiceZoneState,
    announcedCell: Pair<Int, Int>?
) {
    // Before the first roll of a turn there is nothing to compute, so the grid is left unchanged.
    if (diceZone.hasRolled) {
        val newPotentialScores = GameEngine.calculatePotentialScores(
            diceValues = diceZone.diceValues,
            currentGrid = gameScreenDemoReadState(stateDelegate).scoreGrid,
            playedCells = gameScreenDemoReadPlayedCells(playedCellsDelegate),
            rollCount = diceZone.rollCount,
            announcedCell = announcedCell
        )
        gameScreenDemoWriteState(
            stateDelegate,
            gameScreenDemoReadState(stateDelegate).copy(
                scoreGrid = newPotentialScores,
                announcedCell = announcedCell
            )
        )
    }
}

@Composable
private fun GameScreenContent(
    state: GameScreenState,
    paddingValues: PaddingValues,
    diceRollAnimationState: DiceRollAnimationState?,
    diceColor: String?,
    celebrationState: CelebrationState?,
    isTrainingMode: Boolean,
    onRoll: () -> Unit,
    onDiceClick: (Int) -> Unit,
    onCellClick: (Int, Int) -> Unit,
    onCellAnnounce: (Int, Int) -> Unit,
    onCellDoubleClick: (Int, Int) -> Unit,
    onBack: () -> Unit,
    onCelebrationDismiss: () -> Unit
) {
    // The Box lets the celebration toast or overlay draw on top of the game column.
    Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
        // Stats bar, optional training banner, flexible-height grid and dice zone, separated by
        // dividers.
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
                // Shown when there is no signed-in player; see isTrainingMode in GameScreenDemo.
                TrainingModeBannerCompact()
            }

            // Separates the header from the score grid.
            HorizontalDivider(thickness = 2.dp, color = Color(0xFF909090))

            // Score grid (flexible height to leave room for dice zone)
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // rollCount is passed along with the grid, since placement rules depend on it.
                ScoreGrid(
                    state = state.scoreGrid,
                    rollCount = state.diceZone.rollCount,
                    onCellClick = onCellClick,
                    onCellAnnounce = onCellAnnounce,
                    onCellDoubleClick = onCellDoubleClick
                )
            }

            // Separates the score grid from the dice zone.
            HorizontalDivider(thickness = 2.dp, color = Color(0xFF909090))

            // Dice zone at bottom with safe area padding for navigation bar
            val canRoll = state.isMyTurn && !state.isGameOver
            // Rolling is enabled only on the player's turn and before game over.
            DiceZone(
                state = state.diceZone,
                modifier = Modifier.padding(bottom = NAVIGATION_BAR_PADDING),
                enabled = canRoll,
                rollAnimationState = diceRollAnimationState ?: DiceRollAnimationState(),
                diceColor = diceColor,
                onRoll = onRoll,
                onDiceClick = onDiceClick
            )
        }

        // Score celebrations
        // Standard celebration - toast
        if (celebrationState != null && !celebrationState.type.isExceptional) {
            // isExceptional picks the display: a toast for ordinary types, an overlay for
            // exceptional ones, so at most one is drawn.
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
            // Drawn over everything else in the Box.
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

/**
 * CAPA CONTENIDO: Lógica para Roll con validación de selección
 */
private fun handleRollClick(
    selectDiceMessage: String,
    triggerRollAll: () -> Unit,
    triggerRollForDice: (BooleanArray) -> Unit,
    turnLogRecorder: TurnLogRecorder,
    stateHolder: MutableState<GameScreenState>,
    snackbarMessageHolder: MutableState<String?>,
    playedCellsHolder: MutableState<MutableSet<Pair<Int, Int>>>,
    pendingAutoValidationHolder: MutableState<Boolean>,
) {
    // rollCount 0 occurs only before the very first roll, because every later turn starts already
    // rolled by handleCellDoubleClick or the auto-roll.
    val isFirstRoll = stateHolder.value.diceZone.rollCount == 0

    // Verificar que hay dados seleccionados para relanzar (excepto en primera tirada)
    if (!isFirstRoll) {
        // After the first roll, at least one die must be marked for reroll. Otherwise the snackbar
        // text is set and nothing rolls.
        val hasSelectedDice = stateHolder.value.diceZone.dice.any { it.toReroll }
        if (!hasSelectedDice) {
            snackbarMessageHolder.value = selectDiceMessage
            return
        }
    }

    // Lanzar animación según tipo de roll (before roll()+turnLog so we can compute kept)
    if (isFirstRoll) {
        // The animation starts before the state changes; the first roll animates all five dice.
        triggerRollAll()
    } else {
        // Later rolls animate only the dice marked in diceToReroll.
        triggerRollForDice(stateHolder.value.diceZone.diceToReroll)
    }

    // Capture kept dice BEFORE roll().
    // On first roll, no die is kept.
    val keptBefore = stateHolder.value.diceZone.keptDice
    // The roll uses the pre-roll zone and replaces it in state only after logging.
    val newDiceZone = stateHolder.value.diceZone.roll()

    // The kept flag is taken from the pre-roll rollCount, because state has not been updated yet;
    // on the first roll every die is logged as not kept.
    turnLogRecorder.onRoll(
        dice = newDiceZone.diceValues,
        kept = if (stateHolder.value.diceZone.rollCount == 0) BooleanArray(5) else keptBefore,
    )

    // The dice are published first, then the grid is recomputed from the new dice.
    stateHolder.value = stateHolder.value.copy(diceZone = newDiceZone)

    // Calculate potential scores after roll
    val isThirdRollWithAnnouncement = (newDiceZone.rollCount == 3 && stateHolder.value.announcedCell != null)
    val updatedScoreGrid = GameEngine.calculatePotentialScores(
        diceValues = newDiceZone.diceValues,
        currentGrid = stateHolder.value.scoreGrid,
        playedCells = playedCellsHolder.value,
        rollCount = newDiceZone.rollCount,
        announcedCell = if (isThirdRollWithAnnouncement) null else stateHolder.value.announcedCell,
    )
    stateHolder.value = stateHolder.value.copy(scoreGrid = updatedScoreGrid)

    if (isThirdRollWithAnnouncement) {
        // announcedCell stays set in state, so the auto-validation effect can read which cell to
        // place.
        pendingAutoValidationHolder.value = true
    }
}

/**
 * CAPA CONTENIDO: Lógica para click en dado
 */
private fun toggleDiceReroll(
    stateHolder: MutableState<GameScreenState>,
    index: Int,
) {
    // Only the marked die changes; the roll marks are read on the next roll.
    stateHolder.value = stateHolder.value.copy(
        diceZone = stateHolder.value.diceZone.toggleDiceToReroll(index),
    )
}

/**
 * CAPA CONTENIDO: Lógica para click en celda (category announcement)
 * Solo una celda puede estar anunciada a la vez, y solo en la columna 5.
 * Un segundo click sobre la celda anunciada retira el anuncio.
 */
private fun handleCellClick(
    stateHolder: MutableState<GameScreenState>,
    playedCellsHolder: MutableState<MutableSet<Pair<Int, Int>>>,
    row: Int,
    column: Int,
) {
    // No action if you haven't rolled yet
    if (!stateHolder.value.diceZone.hasRolled) {
        // Announcing requires dice on the table.
        return
    }

    // Only allow announcing on first roll (rollCount == 1)
    if (stateHolder.value.diceZone.rollCount != 1) {
        // Announcing is allowed only right after roll 1; on roll 2 or 3 the click is ignored.
        return
    }

    // Don't allow announcing played cells
    if (playedCellsHolder.value.contains(Pair(row, column))) {
        // A cell already played cannot be announced.
        return
    }

    // Only column 5 admits announcement.
    if (column != 5) return

    // Clicking the announced cell again clears it, and clicking another cell in column 5 moves the
    // announcement. For example, announcing (10,5) and then clicking (10,5) gives null.
    val newAnnouncedCell = if (stateHolder.value.announcedCell == Pair(row, column)) {
        null // Unannounce if already announced
    } else {
        Pair(row, column) // Announce new cell
    }

    // Update state
    stateHolder.value = stateHolder.value.copy(announcedCell = newAnnouncedCell)

    // Recalculate scores with new announcement
    val updatedScoreGrid = GameEngine.calculatePotentialScores(
        diceValues = stateHolder.value.diceZone.diceValues,
        currentGrid = stateHolder.value.scoreGrid,
        playedCells = playedCellsHolder.value,
        rollCount = stateHolder.value.diceZone.rollCount,
        announcedCell = newAnnouncedCell,
    )
    stateHolder.value = stateHolder.value.copy(scoreGrid = updatedScoreGrid)
}

/**
 * CAPA CONTENIDO: Lógica para doble click en celda (place score)
 */
private fun handleCellDoubleClick(
    turnLogRecorder: TurnLogRecorder,
    movesList: MutableList<Int>,
    celebrationColumnNames: List<String>,
    triggerRollAll: () -> Unit,
    stateHolder: MutableState<GameScreenState>,
    playedCellsHolder: MutableState<MutableSet<Pair<Int, Int>>>,
    celebrationStateHolder: MutableState<CelebrationState?>,
    row: Int,
    column: Int,
) {
    // Solo permitir click en celdas jugables
    val cell = stateHolder.value.scoreGrid.cells[row][column]
    // Cells that are not playable, as marked in the grid, ignore the double-click.
    if (!cell.isPlayable) return

    // Don't allow clicking on non-announced cells if announcement was made
    if (stateHolder.value.announcedCell != null && stateHolder.value.announcedCell != Pair(row, column)) {
        // While a cell is announced, only that cell can be placed.
        return
    }

    // Calcular score para esta celda
    // - Column 4: 0 after the first roll
    // - Column 5: 0 after the first roll unless a cell was announced
    // - Otherwise: score calculated by the engine
    val score = if (column == 4 && stateHolder.value.diceZone.rollCount > 1) {
        0
    } else if (column == 5 && stateHolder.value.diceZone.rollCount > 1 && stateHolder.value.announcedCell == null) {
        0
    } else {
        GameEngine.calculateScoreForCell(stateHolder.value.diceZone.diceValues, row, column, stateHolder.value.scoreGrid)
    }

    // Snapshot del bonus de la columna (fila 7) ANTES del placeScore
    val oldBonusAfter = stateHolder.value.scoreGrid.cells[7][column].score ?: 0

    // Registrar movimiento en el logger de turno
    turnLogRecorder.onMove(row, column, score)

    // The cell is added in place before placeScore, which receives the set; the final copy
    // republishes it immutably.
    playedCellsHolder.value.add(Pair(row, column))

    // Registrar índice del movimiento
    movesList.add(MoveIndexCalculator.computeIndex(row, column, "ZENVINEX"))

    // placeScore returns the grid with this cell placed; the bonus and total are read from this
    // grid below.
    val updatedScoreGrid = GameEngine.placeScore(
        row = row,
        col = column,
        score = score,
        currentGrid = stateHolder.value.scoreGrid,
        playedCells = playedCellsHolder.value,
    )

    // Bonus de la columna después del placeScore: si pasa de 0 a positivo, se acaba de ganar
    val newBonusScore = updatedScoreGrid.cells[7][column].score ?: 0
    // Same rule as auto-validation: row 7 of the column going from 0 to a positive value means the
    // bonus was just earned.
    val bonusJustEarned = oldBonusAfter == 0 && newBonusScore > 0

    // The bonus takes precedence over a remarkable row score, so only one celebration shows per
    // move.
    val remarkableType = if (bonusJustEarned) RemarkableScoreType.BONUS else detectRemarkableScore(row, score)

    if (remarkableType != null) {
        val celebrationScore = if (remarkableType == RemarkableScoreType.BONUS) newBonusScore else score
        celebrationStateHolder.value = CelebrationState(
            isVisible = true,
            type = remarkableType,
            score = celebrationScore,
            columnName = celebrationColumnNames.getOrNull(column),
        )
    }

    // Verificar si el juego terminó
    val isGameOver = GameEngine.isGameComplete(playedCellsHolder.value)

    // Reset dados para siguiente turno
    val newDiceZone = if (!isGameOver) {
        // Lanzar animación del nuevo turno
        triggerRollAll()
        // The next turn is rolled at once, so each later turn starts at rollCount 1 and can be
        // announced immediately.
        stateHolder.value.diceZone.resetTurn().roll().also {
            // Turn-log: new dice rolled for next turn (nothing kept yet)
            turnLogRecorder.onRoll(it.diceValues, BooleanArray(5))
        }
    } else {
        // At game over the dice are reset but not rolled.
        stateHolder.value.diceZone.resetTurn()
    }

    // Calcular scores potenciales para el nuevo turno
    val newScoreGrid = if (!isGameOver) {
        // The potentials for the new turn are computed with no announcement.
        GameEngine.calculatePotentialScores(
            diceValues = newDiceZone.diceValues,
            currentGrid = updatedScoreGrid,
            playedCells = playedCellsHolder.value,
            rollCount = newDiceZone.rollCount,
            announcedCell = null, // Sin anuncio en el nuevo turno
        )
    } else {
        // The finished grid keeps only placed scores, with no potentials added.
        updatedScoreGrid
    }

    // Actualización del estado al final
    stateHolder.value = stateHolder.value.copy(
        diceZone = newDiceZone,
        scoreGrid = newScoreGrid,
        playedCells = playedCellsHolder.value.toSet(), // Reemitir el set completo como inmutable
        totalScore = newScoreGrid.totalScore,
        isGameOver = isGameOver,
        announcedCell = null, // Reset announcement after placing
    )
}

/**
 * Soumet le score de la partie au backend avec tous les détails.
 */
private suspend fun submitGameScoreDemo(
    deps: AppDependencies,
    state: MutableState<GameScreenState>,
    playedCells: MutableState<MutableSet<Pair<Int, Int>>>,
    submitScoreId: MutableState<String?>,
    currentSessionId: String?,
    movesList: List<Int>,
    isoDateTime: String,
    turnLogRecorder: TurnLogRecorder
) {
    // Synchroniser une dernière fois avant de soumettre le score
    try {
        // Three parallel lists, row by row over rows 0 to 18 and columns 0 to 5, 114 entries each;
        // row 2 column 3 sits at index 2*6+3 = 15.
        val finalScoresList = mutableListOf<Int>()
        val finalPlayedList = mutableListOf<Int>()
        val finalPlayableList = mutableListOf<Int>()
        
        // The fixed 19 by 6 loop assumes the grid has at least these dimensions.
        for (i in 0..18) {
            for (j in 0..5) {
                val cell = state.value.scoreGrid.cells[i][j]
                finalScoresList.add(cell.score ?: 0)
                finalPlayedList.add(if (playedCells.value.contains(i to j)) 1 else 0)
                finalPlayableList.add(if (cell.isPlayable) 1 else 0)
            }
        }
        // A last sync of the full board before submitting. Any exception, including one from a
        // null session id, is caught and only logged in debug builds, and submission goes ahead.
        deps.apiClient.saveGameState(
            SaveGameStateRequest(
                sessionId = currentSessionId!!,
                gameType = "ZENVINEX",
                gameMode = "SOLO",
                totalMoves = 70,
                currentMove = state.value.currentTurn,
                diceValues = listOf(0) + state.value.diceZone.diceValues.toList(),
                keptDice = listOf(false) + state.value.diceZone.dice.map { !it.toReroll },
                rollCount = state.value.diceZone.rollCount,
                playerScores = finalScoresList,
                playerJouee = finalPlayedList,
                playerJouable = finalPlayableList,
                previewScore = state.value.totalScore
            )
        )
    } catch (e: Exception) {
        if (isDebugBuild()) println("[ZENVINEX_SOLO] Erreur sync finale: ${e.message}")
    }
    
    // The same formatter feeds achievements, so the server and achievements see identical data.
    val scoreData = GameScoreFormatter.formatZenviNex(
        state.value.scoreGrid,
        state.value.totalScore
    )

    // Submitted whether or not the sync succeeded. moveHistory is the comma-joined move indices,
    // and turnLog is the recorder's JSON.
    when (val result = deps.apiClient.submitScore(
        SubmitScoreRequest(
            gameMode = "ZENVINEX",
            totalScore = state.value.totalScore,
            scoreData = scoreData,
            moveHistory = movesList.joinToString(","),
            playedAt = isoDateTime,
            sessionId = currentSessionId,
            playMode = "SOLO",
            turnLog = turnLogRecorder.toJson()
        )
    )) {
        is ApiResult.Success -> {
            if (isDebugBuild()) println("[ZENVINEX_SOLO] Score soumis au backend (sessionId=$currentSessionId): ${result.data.message}")
            // Writing the holder recomposes GameScreenDemo, which passes the id to GameScreen as
            // scoreId.
            submitScoreId.value = result.data.scoreId
        }
        is ApiResult.Error -> {
            // A failed submission is only logged in debug builds; submitScoreId stays null.
            if (isDebugBuild()) println("[ZENVINEX_SOLO] Erreur soumission score: ${result.message}")
        }
    }
}
