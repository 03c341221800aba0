package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import kotlin.time.Clock
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.jetbrains.compose.resources.stringResource
import net.syveria.chris.zenvinex.database.LocalDatabaseRepository
import net.syveria.chris.zenvinex.database.models.GameMode
import net.syveria.chris.zenvinex.database.models.LocalScore
import net.syveria.chris.zenvinex.database.models.SavedGameSummary
import net.syveria.chris.zenvinex.database.models.SavedGameType
import net.syveria.chris.zenvinex.database.models.ScoreCategory
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.game.TurnLogRecorder
import net.syveria.chris.zenvinex.game.formatDateIso
import net.syveria.chris.zenvinex.game.formatDateLocale
import net.syveria.chris.zenvinex.network.ApiConfig
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.playgames.AchievementChecker
import net.syveria.chris.zenvinex.playgames.AchievementProcessor
import net.syveria.chris.zenvinex.ui.components.DiceZoneState
import net.syveria.chris.zenvinex.ui.components.SingleRecoveryDialog
import net.syveria.chris.zenvinex.ui.components.rememberDiceRollState
import net.syveria.chris.zenvinex.ui.components.roll
import net.syveria.chris.zenvinex.ui.game.ClassicGameEngine
import net.syveria.chris.zenvinex.ui.game.GameCacheUtils
import net.syveria.chris.zenvinex.ui.game.GameScoreFormatter
import net.syveria.chris.zenvinex.ui.game.GameStateSyncHelper
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.select_at_least_one_dice

// Couleur de fond d'une catégorie de score
private fun getClassicScoreCategoryColor(category: ScoreCategory): Color = when (category) {
    ScoreCategory.BLANC -> Color.White
    ScoreCategory.JAUNE -> Color(0xFFE8EA43)
    ScoreCategory.VERT -> Color(0xFF24CB24)
    ScoreCategory.BLEU -> Color(0xFF2C2CE4)
    ScoreCategory.ROUGE -> Color(0xFFE92222)
    ScoreCategory.NOIR -> Color(0xFF333333)
}

// Couleur du texte lisible sur le fond d'une catégorie de score
private fun getClassicScoreCategoryTextColor(category: ScoreCategory): Color = when (category) {
    // Dark text on the two light backgrounds, white on the others.
    ScoreCategory.BLANC, ScoreCategory.JAUNE -> Color(0xFF333333)
    else -> Color.White
}

@Composable
fun ClassicGameScreenDemo(
    playerName: String? = "Joueur",
    playerPhotoUrl: String? = null,
    diceColor: String? = null,
    onBack: () -> Unit = {}
) {
    // remember has no keys, so new playerName or playerPhotoUrl arguments do not reset the game.
    var gameState by remember {
        mutableStateOf(
            ClassicGameScreenState(
                playerName = playerName,
                playerPhotoUrl = playerPhotoUrl
            )
        )
    }

    // Historique des mouvements pour la télémétrie
    val movesList = remember { mutableListOf<Int>() }

    // Télémétrie : journal des tours
    val turnLogRecorder = remember { TurnLogRecorder() }

    // Flag pour ne faire le lancer initial qu'une seule fois
    var hasAutoRolled by remember { mutableStateOf(false) }

    // Afficher la pop-up de game over par défaut
    var showGameOverDialog by remember { mutableStateOf(true) }
    // Set by the submission callback once the server returns an id.
    var submitScoreId by remember { mutableStateOf<String?>(null) }
    var snackbarMessage by remember { mutableStateOf<String?>(null) }
    val selectDiceMessage = stringResource(Res.string.select_at_least_one_dice)

    // États pour les animations et célébrations
    val (rollAnimationState, triggerRollAll, triggerRollForDice) = rememberDiceRollState()
    var celebrationState by remember { mutableStateOf<CelebrationState?>(null) }

    // Session ID pour la sauvegarde (stable pour toute la partie)
    var sessionId by remember { mutableStateOf(GameCacheUtils.generateSessionId()) }

    // État pour le dialogue de récupération
    var showRecoveryDialog by remember { mutableStateOf(false) }
    var recoveryGame by remember { mutableStateOf<SavedGameSummary?>(null) }

    // Récupérer les dépendances et le joueur connecté
    val deps = AppDependencies.getOrNull()
    val currentPlayer = deps?.authManager?.currentPlayer
    // An empty id stands for "not signed in". It becomes null for the recovery lookup.
    val playerId = currentPlayer?.id ?: ""

    // Charger l'état showAnalysis depuis l'API au démarrage
    var showAnalysis by remember { mutableStateOf(true) }
    // With no dependencies or an error result, showAnalysis keeps its default of true.
    LaunchedEffect(Unit) {
        deps?.apiClient?.getSettings()?.let { result ->
            when (result) {
                is ApiResult.Success -> {
                    showAnalysis = result.data.showAnalysis
                }
                is ApiResult.Error -> {
                    // En cas d'erreur, on garde la valeur actuelle
                }
            }
        }
    }

    // Vérifier les parties récupérables au démarrage
    LaunchedEffect(Unit) {
        // Charger la partie pour le joueur (ou partie anonyme si pas connecté)
        val games = GameCacheUtils.getRecoverableGames(
            SavedGameType.CLASSIC,
            playerId = playerId.ifEmpty { null }
        )
        if (games.isNotEmpty()) {
            // Only the first recoverable game is offered.
            recoveryGame = games.first()
            showRecoveryDialog = true
        }
    }

    // Lancer tous les dés la première fois
    LaunchedEffect(showRecoveryDialog) {
        // This effect reruns each time showRecoveryDialog changes; hasAutoRolled limits it to a
        // single opening roll.
        if (!hasAutoRolled && !showRecoveryDialog) {
            hasAutoRolled = true
            // The new dice and their potential scores go into one copy, so the grid never shows
            // scores for the previous dice.
            val newDiceZone = gameState.diceZone.roll()
            // Télémétrie : enregistrer le lancement de départ
            turnLogRecorder.onRoll(newDiceZone.diceValues, BooleanArray(5))
            // Calculer les scores potentiels immédiatement après le lancement
            val updatedScoreGrid = ClassicGameEngine.calculatePotentialScores(
                dicesValues = newDiceZone.diceValues,
                scoreGrid = gameState.scoreGrid
            )
            gameState = gameState.copy(
                diceZone = newDiceZone,
                scoreGrid = updatedScoreGrid
            )
        }
    }

    // Recalcule les scores potentiels de la grille pour les dés donnés
    fun updatePotentialScores(diceZone: DiceZoneState) {
        gameState = gameState.copy(
            scoreGrid = ClassicGameEngine.calculatePotentialScores(
                dicesValues = diceZone.diceValues,
                scoreGrid = gameState.scoreGrid
            )
        )
    }

    // Calculer les scores potentiels quand les dés changent (pour mettre à jour après sélection)
    LaunchedEffect(gameState.diceZone.dice) {
        // Keyed on the dice list, so toggling a selection also recomputes the potential scores.
        updatePotentialScores(gameState.diceZone)
    }

    // Sauvegarder automatiquement si le jeu n'est pas terminé
    val coroutineScope = rememberCoroutineScope()
    LaunchedEffect(gameState.scoreGrid, gameState.diceZone.rollCount) {
        // Autosave skips the first turn, waits until the opening roll has happened and stops once
        // the game is over. It reruns whenever the grid or the roll count changes.
        if (!gameState.isGameOver && hasAutoRolled && gameState.currentTurn > 1) {
            GameCacheUtils.saveClassicGame(sessionId, gameState, playerId = playerId)
            // Sync the game state in the background
            GameStateSyncHelper.syncClassicGame(coroutineScope, sessionId, gameState, playerId)
        }
    }

    // Supprimer la sauvegarde quand le jeu est terminé
    LaunchedEffect(gameState.isGameOver) {
        if (gameState.isGameOver) {
            // The save is removed first, so a finished game is never offered for recovery.
            GameCacheUtils.deleteGame(sessionId)

            val cellScores = mutableListOf<Int>()
            // Up to 8 cells from each column, left column first, giving at most 16 values.
            gameState.scoreGrid.leftScores.take(8).forEach { cellScores.add(it) }
            gameState.scoreGrid.rightScores.take(8).forEach { cellScores.add(it) }

            val now = Clock.System.now()
            val localDateTime = now.toLocalDateTime(TimeZone.currentSystemDefault())
            val formattedDate = formatDateLocale(localDateTime)
            val isoDate = formatDateIso(localDateTime)

            val finalScore = LocalScore(
                totalScore = gameState.totalScore,
                cellScores = cellScores,
                date = formattedDate,
                playerName = gameState.playerName
            )

            // The local score is stored whether or not the player is signed in or the score passes
            // the server check.
            LocalDatabaseRepository().insertScore(GameMode.CLASSIC, finalScore)

            // Vérification et déblocage des achievements Google Play Games
            val scoreData = GameScoreFormatter.formatClassic(gameState.scoreGrid, gameState.totalScore)
            val achievements = AchievementChecker.checkClassicAchievements(scoreData)
            // With no dependencies the manager is null.
            AchievementProcessor.process(achievements, deps?.playGamesManager)

            // Submit to server if score is valid (using application-scoped job)
            // Local score is already saved above
            if (deps != null && ApiConfig.isScoreValid("CLASSIC", gameState.totalScore)) {
                // Copied to a local so the submission uses the id the game ended with.
                val currentSessionId = sessionId
                // Submission runs in the application scope instead of this effect's coroutine, so
                // it is not cancelled when the screen leaves composition.
                deps.applicationScope.launch {
                    submitClassicScore(currentSessionId, deps, movesList, isoDate, turnLogRecorder, gameState) { scoreId ->
                        submitScoreId = scoreId
                    }
                }
            }
        }
    }

    // Dialogue de récupération de partie
    if (showRecoveryDialog && recoveryGame != null) {
        SingleRecoveryDialog(
            recoverableGame = recoveryGame!!,
            onResume = {
                // Restaurer la partie
                val restoredState = GameCacheUtils.restoreClassicGame(recoveryGame!!.sessionId)
                if (restoredState != null) {
                    // Taking over the saved session id makes later autosaves and the end-of-game
                    // delete target the restored save.
                    sessionId = recoveryGame!!.sessionId
                    gameState = restoredState
                    // Marking the roll as done keeps the opening auto-roll from overwriting the
                    // restored dice.
                    hasAutoRolled = true
                }
                showRecoveryDialog = false
                recoveryGame = null
            },
            onStartNew = {
                // Supprimer la partie sauvegardée et commencer nouvelle
                GameCacheUtils.deleteGame(recoveryGame!!.sessionId)
                showRecoveryDialog = false
                recoveryGame = null
                // Le flag hasAutoRolled reste false donc la nouvelle partie commencera au prochain rendu
            },
            onDismiss = {
                showRecoveryDialog = false
                recoveryGame = null
            }
        )
    }

    // Récupérer le client API depuis les dépendances
    val client = deps?.apiClient

    // Mode entraînement (non connecté) vs mode compétition (connecté)
    val isTrainingMode = currentPlayer == null

    ClassicGameScreen(
        state = gameState,
        showGameOver = showGameOverDialog,
        isTrainingMode = isTrainingMode,
        rollAnimationState = rollAnimationState,
        diceColor = diceColor,
        celebration = celebrationState,
        snackbarMessage = snackbarMessage,
        onRollAll = {
            if (gameState.diceZone.rollCount == 0) {
                // Premier lancement - tous les dés
                triggerRollAll()
                // First roll of a turn. The all-false mask passed to telemetry means no die was
                // held.
                val newDiceZone = gameState.diceZone.roll()
                gameState = gameState.copy(diceZone = newDiceZone)
                // Télémétrie : lancement de tous les dés
                turnLogRecorder.onRoll(newDiceZone.diceValues, BooleanArray(5))
            } else {
                // Relance - vérifier qu'il y a eu une sélection
                val hasSelection = gameState.diceZone.dice.any { it.isSelected }
                // A reroll needs at least one selected die. Otherwise only the snackbar is shown,
                // with no roll and no telemetry entry.
                if (!hasSelection) {
                    // Afficher un message popup
                    snackbarMessage = selectDiceMessage
                } else {
                    // Construire le masque des dés conservés APRÈS la relance :
                    // true = le dé est conservé (était sélectionné avant le lancer).
                    val heldAfterRoll = booleanArrayOf(
                        gameState.diceZone.dice[0].isSelected,
                        gameState.diceZone.dice[1].isSelected,
                        gameState.diceZone.dice[2].isSelected,
                        gameState.diceZone.dice[3].isSelected,
                        gameState.diceZone.dice[4].isSelected
                    )
                    // The animation receives the number of selected dice.
                    triggerRollForDice(gameState.diceZone.dice.count { it.isSelected })
                    val newDiceZone = gameState.diceZone.roll()
                    gameState = gameState.copy(diceZone = newDiceZone)
                    // Télémétrie : relance partielle
                    turnLogRecorder.onRoll(newDiceZone.diceValues, heldAfterRoll)
                }
            }
        },
        onRollForDice = { diceId ->
            // Sélectionner ou désélectionner le dé
            val updatedDice = gameState.diceZone.dice.toMutableList()
            updatedDice[diceId] = updatedDice[diceId].copy(isSelected = !updatedDice[diceId].isSelected)
            gameState = gameState.copy(
                diceZone = gameState.diceZone.copy(dice = updatedDice)
            )
        },
        onSelectDice = { cellIndex ->
            // Inscrire le score dans la colonne de gauche puis relancer pour le tour suivant
            movesList.add(cellIndex)
            turnLogRecorder.onScore(cellIndex)
            val result = ClassicGameEngine.selectLeftCell(gameState, cellIndex)
            gameState = result.state
            celebrationState = result.celebration
            if (!gameState.isGameOver) {
                // No roll is triggered after the last cell is filled.
                triggerRollAll()
            }
        },
        onRollForDiceSelected = { cellIndex ->
            // Inscrire le score dans la colonne de droite puis relancer pour le tour suivant
            movesList.add(cellIndex)
            turnLogRecorder.onScore(cellIndex)
            val result = ClassicGameEngine.selectRightCell(gameState, cellIndex)
            gameState = result.state
            celebrationState = result.celebration
            if (!gameState.isGameOver) {
                // Same as the left column: no roll once the game is over.
                triggerRollAll()
            }
        },
        onBack = onBack,
        onDismissGameOver = { showGameOverDialog = false },
        onDismissCelebration = { celebrationState = null },
        onDismissSnackbar = { snackbarMessage = null },
        submitScoreId = submitScoreId,
        client = client,
        showAnalysis = showAnalysis
    )
}
