package net.syveria.chris.zenvinex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.syveria.chris.zenvinex.database.models.GameMode
import net.syveria.chris.zenvinex.database.models.ScoreCategory
import net.syveria.chris.zenvinex.game.BotConfig
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.current_player_turn
import zenvinex.composeapp.generated.resources.duel_turn_indicator

// Couleurs des catégories de score
private val ScoreWhite = Color(0xFFFFFFFF)
private val ScoreYellow = Color(0xFFE8EA43)
private val ScoreGreen = Color(0xFF24CB24)
private val ScoreBlue = Color(0xFF2C2CE4)
private val ScoreRed = Color(0xFFE92222)
private val ScoreBlack = Color(0xFF333333)
private val BorderGray = Color(0xFFB6B1A6)

/**
 * Forme des cases joueurs : coins arrondis en haut à la fin et en bas au début.
 */
private val PlayerBoxShape = RoundedCornerShape(
    topStart = 0.dp,
    topEnd = 16.dp,
    bottomEnd = 0.dp,
    bottomStart = 16.dp
)

/**
 * Couleur de fond correspondant à la catégorie du score.
 */
private fun getScoreBackgroundColor(score: Int, gameMode: GameMode): Color {
    return when (ScoreCategory.fromScore(score, gameMode)) {
        ScoreCategory.BLANC -> ScoreWhite
        ScoreCategory.JAUNE -> ScoreYellow
        ScoreCategory.VERT -> ScoreGreen
        ScoreCategory.BLEU -> ScoreBlue
        ScoreCategory.ROUGE -> ScoreRed
        ScoreCategory.NOIR -> ScoreBlack
    }
}

/**
 * Texte sombre sur fond clair (blanc, jaune), blanc sinon.
 */
private fun getTextColorForBackground(backgroundColor: Color): Color {
    // This compares exact Color values, so only the ScoreWhite and ScoreYellow constants count as
    // light. Any other background, including a new category colour, gets white text.
    return if (backgroundColor != ScoreWhite && backgroundColor != ScoreYellow) {
        Color.White
    } else {
        Color(0xFF333333)
    }
}

/**
 * Zone de scores pour le mode Duel.
 *
 * Affiche les scores, avatars et noms des deux joueurs,
 * les points Duel (étoiles), et les informations contextuelles
 * du tour en cours au centre.
 *
 * Layout :
 * ```
 * ┌──────────────────┬─────────────────┬──────────────────┐
 * │  Joueur 1        │    CENTRE       │   Joueur 2       │
 * │  Avatar + Nom    │  Tour X : Lance │  Avatar + Nom    │
 * │  Score: 42       │  Y/3   Somme=18 │  Score: 38       │
 * │  ★★★             │                 │  ★★              │
 * └──────────────────┴─────────────────┴──────────────────┘
 * ```
 *
 * La case du joueur dont c'est le tour est mise en évidence avec une bordure.
 *
 * @param player Informations du joueur local
 * @param opponent Informations du joueur adverse
 * @param centerInfo Informations du tour en cours au centre
 * @param gameMode Mode de jeu pour la coloration des scores (par défaut zenvinex)
 * @param botLevel Niveau de l'IA du joueur adverse (null si humain)
 * @param modifier Modificateur global
 */
@Composable
fun DuelScoreZone(
    player: DuelPlayerInfo,
    opponent: DuelPlayerInfo,
    centerInfo: DuelCenterInfo,
    gameMode: GameMode = GameMode.ZENVINEX,
    botLevel: Int? = null,
    modifier: Modifier = Modifier
) {
    // Couleur de fond selon le niveau de bot (null = humain)
    val zoneBackgroundColor = if (botLevel != null) {
        Color(BotConfig.getBackgroundColor(botLevel))
    } else {
        Color(0xFF1976D2) // Bleu
    }

    // Couleur du texte selon le fond (blanc par défaut, noir pour le niveau 0)
    val centerTextColor = if (botLevel == 0) Color.Black else Color.White
    // This applies the same level 0 rule to the secondary turn line, which is drawn at reduced
    // opacity.
    val centerSecondaryTextColor = if (botLevel == 0) Color.Black.copy(alpha = 0.7f) else Color.White.copy(alpha = 0.8f)

    // With weights of 1, 1.2 and 1, the centre column gets 1.2/3.2 = 37.5% of the width left after
    // padding. Each player box gets 31.25%.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(zoneBackgroundColor)
            .padding(horizontal = 8.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Joueur 1 (local) — à gauche
        PlayerColumn(
            playerInfo = player,
            isActive = centerInfo.isPlayerTurn,
            gameMode = gameMode,
            modifier = Modifier.weight(1f)
        )

        // Centre — informations du tour
        CenterColumn(
            centerInfo = centerInfo,
            textColor = centerTextColor,
            secondaryTextColor = centerSecondaryTextColor,
            modifier = Modifier.weight(1.2f)
        )

        // Joueur 2 (adverse) — à droite
        PlayerColumn(
            playerInfo = opponent,
            isActive = !centerInfo.isPlayerTurn,
            gameMode = gameMode,
            modifier = Modifier.weight(1f)
        )
    }
}

/**
 * Colonne d'informations pour un joueur latéral.
 * Couleur de fond selon la catégorie du score.
 */
@Composable
private fun PlayerColumn(
    playerInfo: DuelPlayerInfo,
    isActive: Boolean,
    gameMode: GameMode,
    modifier: Modifier = Modifier
) {
    // Couleur de fond basée sur le cadran du score
    val backgroundColor = getScoreBackgroundColor(playerInfo.score, gameMode)
    val textColor = getTextColorForBackground(backgroundColor)
    val borderWidth = if (isActive) 3.dp else 1.dp
    val borderColor = if (isActive) Color(0xFF4CAF50) else BorderGray

    // Modifier order matters here. The outer 4.dp padding stays outside the box. The clip comes
    // before background so the fill follows PlayerBoxShape. The 8.dp padding is applied last, so
    // the content sits inside the border.
    Column(
        modifier = modifier
            .padding(horizontal = 4.dp)
            .clip(PlayerBoxShape)
            .background(backgroundColor)
            .border(borderWidth, borderColor, PlayerBoxShape)
            .padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Avatar (plus petit)
        PlayerAvatar(
            playerType = playerInfo.playerType,
            playerName = playerInfo.name,
            size = 44.dp
        )
        Spacer(modifier = Modifier.height(4.dp))

        // Nom (centré, une ligne avec ...)
        Text(
            text = playerInfo.name,
            fontSize = 12.sp,
            color = textColor,
            fontWeight = FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        // Score (bien en dessous du nom)
        Text(
            text = "${playerInfo.score}",
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            color = textColor
        )

        // Points Duel (étoiles)
        if (playerInfo.duelPoints > 0) {
            // textColor equals this exact value only when the box is white or yellow, so the
            // darker gold goes on light boxes. This literal must match the one in
            // getTextColorForBackground.
            DuelStars(
                points = playerInfo.duelPoints,
                starColor = if (textColor == Color(0xFF333333)) Color(0xFFD4A00A) else Color(0xFFFFD700)
            )
        }
    }
}

/**
 * Colonne centrale avec les informations du tour.
 */
@Composable
private fun CenterColumn(
    centerInfo: DuelCenterInfo,
    textColor: Color,
    secondaryTextColor: Color,
    modifier: Modifier = Modifier
) {
    // The string is resolved before the column even when the opponent is playing and the string
    // goes unused.
    val currentPlayerTurnText = stringResource(Res.string.current_player_turn, centerInfo.currentPlayerName)

    Column(
        modifier = modifier.padding(horizontal = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Indication du joueur actif (déjà centré)
        val turnText = if (centerInfo.isPlayerTurn) {
            currentPlayerTurnText
        } else {
            "${centerInfo.currentPlayerName} joue..."
        }

        Text(
            text = turnText,
            fontSize = 11.sp,
            color = if (centerInfo.isPlayerTurn) Color(0xFF90EE90) else Color(0xFFFFCC80),
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Spacer(modifier = Modifier.height(4.dp))

        // Numéro du lancer en cours
        if (centerInfo.rollCount > 0) {
            Text(
                text = "Lancer ${centerInfo.rollCount}/3",
                fontSize = 13.sp,
                color = textColor,
                fontWeight = FontWeight.Bold
            )
        }

        // Tour en cours
        val playerTurn = (centerInfo.moveCount + 1) / 2
        // An odd totalMoves loses its extra move here. For example, 27 moves show a maximum of 13
        // turns.
        val maxTurnsPerPlayer = centerInfo.totalMoves / 2

        Text(
            text = stringResource(Res.string.duel_turn_indicator, playerTurn, maxTurnsPerPlayer),
            fontSize = 12.sp,
            color = secondaryTextColor
        )

        // Somme des dés
        if (centerInfo.diceSum > 0) {
            Text(
                text = "Σ = ${centerInfo.diceSum}",
                fontSize = 14.sp,
                color = textColor,
                fontWeight = FontWeight.SemiBold
            )
        }

        // Chrono (affiché uniquement si activé)
        val timerSeconds = centerInfo.timerSeconds
        // A null value removes the timer and its spacer entirely. This is how the timer is
        // switched off.
        if (timerSeconds != null) {
            Spacer(modifier = Modifier.height(4.dp))
            // The threshold is inclusive, so 10 seconds and below, including any negative value,
            // are drawn in the urgent colour.
            val isUrgent = timerSeconds <= 10
            val timerColor = if (isUrgent) Color(0xFFFFCDD2) else textColor
            Text(
                text = "${timerSeconds}s",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = timerColor
            )
        }
    }
}

/**
 * Affiche les points Duel sous forme d'étoiles.
 * Tous les points doivent tenir sur une seule ligne.
 * - ≤ 5 étoiles : taille 10sp
 * - > 5 étoiles : taille 7sp
 * - 15 étoiles au maximum
 *
 * @param points Nombre de points à afficher
 * @param starColor Couleur des étoiles (or par défaut, plus foncé sur fond clair)
 */
@Composable
private fun DuelStars(
    points: Int,
    starColor: Color = Color(0xFFFFD700)
) {
    val maxStars = 15
    // Points above 15 are shown as 15 stars, so the row keeps a bounded width.
    val displayPoints = points.coerceAtMost(maxStars)
    
    // Taille de police adaptative selon le nombre d'étoiles
    val fontSize = if (displayPoints > 5) 7.sp else 10.sp

    Row(
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // repeat does nothing for a count of zero or less. The only caller also skips this
        // composable unless points > 0.
        repeat(displayPoints) {
            Text(
                text = "★",
                fontSize = fontSize,
                color = starColor
            )
        }
    }
}

/**
 * Version simplifiée pour le duel — construit les DuelPlayerInfo et DuelCenterInfo
 * à partir de paramètres directs.
 *
 * @param playerName Nom du joueur local
 * @param playerScore Score du joueur
 * @param playerType Type du joueur (pour l'avatar)
 * @param opponentName Nom du joueur adverse
 * @param opponentScore Score de l'adverse
 * @param opponentType Type de l'adverse
 * @param isPlayerTurn C'est le tour du joueur local ?
 * @param rollCount Numéro du lancer en cours (1, 2, 3)
 * @param moveCount Nombre de coups joués dans la partie
 * @param totalMoves Nombre total de coups
 * @param diceSum Somme des dés du lancer en cours
 * @param gameMode Mode de jeu pour la coloration
 * @param botLevel Niveau de l'IA du joueur adverse (null si humain)
 * @param modifier Modificateur global
 */
@Composable
fun SimpleDuelScoreZone(
    playerName: String,
    playerScore: Int,
    playerType: PlayerType,
    opponentName: String,
    opponentScore: Int,
    opponentType: PlayerType,
    isPlayerTurn: Boolean,
    rollCount: Int,
    moveCount: Int,
    totalMoves: Int,
    diceSum: Int = 0,
    gameMode: GameMode = GameMode.ZENVINEX,
    botLevel: Int? = null,
    modifier: Modifier = Modifier
) {
    // duelPoints is always 0 here, so no stars ever appear through this entry point. timerSeconds
    // is left at DuelCenterInfo's default.
    DuelScoreZone(
        player = DuelPlayerInfo(
            name = playerName,
            score = playerScore,
            duelPoints = 0,
            playerType = playerType
        ),
        opponent = DuelPlayerInfo(
            name = opponentName,
            score = opponentScore,
            duelPoints = 0,
            playerType = opponentType
        ),
        centerInfo = DuelCenterInfo(
            currentPlayerName = if (isPlayerTurn) playerName else opponentName,
            isPlayerTurn = isPlayerTurn,
            rollCount = rollCount,
            moveCount = moveCount,
            totalMoves = totalMoves,
            diceSum = diceSum
        ),
        gameMode = gameMode,
        botLevel = botLevel,
        modifier = modifier
    )
}
