/*
 * Renders the multiplayer end-of-game overlay: a dimmed full-screen backdrop that closes on tap,
 * holding a white card with a coloured result header, both players' avatars and totals, optional
 * per-column results, a share button, an optional analysis section and an OK button.
 * MultiGameOverDialog picks the title and header colour from the result, then hands each player
 * block to PlayerColumn and each column line to ColumnResultRow. The card records its own drawing
 * into a graphics layer on every draw pass. The share action, launched in a coroutine scope
 * remembered with the dialog, passes that layer to shareScoreImage, so what gets shared is
 * whatever the card last drew. Column rows appear only when columnScores is non-null, gameType
 * matches "ZENVINEX" or "ALLERRETOUR" exactly, and there are enough entries for that mode.
 */
package net.syveria.chris.zenvinex.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import kotlinx.coroutines.launch
import net.syveria.chris.zenvinex.network.ApiClient
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.bot_confirme
import zenvinex.composeapp.generated.resources.bot_debutant
import zenvinex.composeapp.generated.resources.bot_difficile
import zenvinex.composeapp.generated.resources.bot_impossible
import zenvinex.composeapp.generated.resources.bot_normal
import zenvinex.composeapp.generated.resources.column_details
import zenvinex.composeapp.generated.resources.des
import zenvinex.composeapp.generated.resources.game_over_share_title
import zenvinex.composeapp.generated.resources.lib
import zenvinex.composeapp.generated.resources.mon
import zenvinex.composeapp.generated.resources.ok
import zenvinex.composeapp.generated.resources.result_defeat
import zenvinex.composeapp.generated.resources.result_draw
import zenvinex.composeapp.generated.resources.result_victory
import zenvinex.composeapp.generated.resources.solo_score_blanc
import zenvinex.composeapp.generated.resources.solo_score_bleu
import zenvinex.composeapp.generated.resources.solo_score_jaune
import zenvinex.composeapp.generated.resources.solo_score_noir
import zenvinex.composeapp.generated.resources.solo_score_rouge
import zenvinex.composeapp.generated.resources.solo_score_vert

// Couleurs des badges de colonnes (ZENVINEX : 5 colonnes, Aller-Retour : 3 colonnes)
private val ZENVINEX_COLUMN_COLORS = listOf(
    Color(0xFFE8EA43),
    Color(0xFF24CB24),
    Color(0xFF2C2CE4),
    Color(0xFF333333),
    Color(0xFFF44336)
)

/**
 * Text colour for each ZENVINEX badge, in the same order as ZENVINEX_COLUMN_COLORS. The first badge
 * gets dark text on the yellow background, the rest get white.
 */
private val ZENVINEX_COLUMN_TEXT_COLORS = listOf(
    Color(0xFF333333),
    Color.White,
    Color.White,
    Color.White,
    Color.White
)

/**
 * Aller-Retour badge colours, the first three of the ZENVINEX colours.
 */
private val AR_COLUMN_COLORS = listOf(
    Color(0xFFE8EA43),
    Color(0xFF24CB24),
    Color(0xFF2C2CE4)
)

/**
 * Text colours for the Aller-Retour badges, paired by index with AR_COLUMN_COLORS: dark text on
 * the first (yellow) badge and white on the other two, as in the ZENVINEX lists.
 */
private val AR_COLUMN_TEXT_COLORS = listOf(
    Color(0xFF333333),
    Color.White,
    Color.White
)

/**
 * Dialogue de fin de partie multijoueur
 * Affiche les résultats avec image, scores et points gagnés/perdus
 * Support du partage et de l'analyse IA
 */
@Composable
fun MultiGameOverDialog(
    result: GameResult,
    playerPoints: Float,
    opponentPoints: Float,
    playerName: String,
    opponentName: String,
    playerTotalScore: Int,
    opponentTotalScore: Int,
    playerPhotoUrl: String? = null,
    opponentPhotoUrl: String? = null,
    botLevel: Int = -1, // -1 = pas un bot, 0-4 = niveau du bot
    columnScores: List<ColumnScore>? = null,
    gameType: String, // "ZENVINEX", "ALLERRETOUR", "CLASSIC"
    scoreId: String? = null,
    apiClient: ApiClient? = null,
    showAnalysis: Boolean = true,
    onDismiss: () -> Unit
) {
    // This when has no else branch, so it must cover every GameResult value to compile; a new
    // result value would need its own title here and its own colour below.
    val titleText = when (result) {
        GameResult.VICTORY -> stringResource(Res.string.result_victory)
        GameResult.DEFEAT -> stringResource(Res.string.result_defeat)
        GameResult.DRAW -> stringResource(Res.string.result_draw)
    }

    // Header background for the result: green for victory, red for defeat and blue for a draw.
    // Like the title, it needs one branch per GameResult value.
    val resultColor = when (result) {
        GameResult.VICTORY -> Color(0xFF4CAF50)
        GameResult.DEFEAT -> Color(0xFFF44336)
        GameResult.DRAW -> Color(0xFF2196F3)  // Couleur distincte pour l'égalité
    }

    // One layer is kept across recompositions. The Card's drawWithContent writes into it and the
    // share action reads from it, so both must use this same instance.
    val gameOverGraphicsLayer = rememberGraphicsLayer()
    // The scope is bound to this composition, so a share still running is cancelled when the
    // dialog leaves the screen.
    val scope = rememberCoroutineScope()

    // The backdrop fills the screen with 60% black, and a tap anywhere on it calls onDismiss.
    // indication = null turns off the ripple on that large area.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.6f))
            .clickable(
                indication = null,
                interactionSource = remember { MutableInteractionSource() }
            ) { onDismiss() },
        contentAlignment = Alignment.Center
    ) {
        // Its empty click handler takes taps that land on the card, so they never reach the
        // backdrop's clickable. Without it, a tap on any part of the card that isn't clickable
        // would close the dialog.
        Box(
            modifier = Modifier
                .clickable(
                    indication = null,
                    interactionSource = remember { MutableInteractionSource() }
                ) { /* Bloquer le clic pour ne pas fermer la popup */ }
        ) {
            // The card is the area that gets captured. It is padded 16 dp from the screen edges
            // and has a white container, so the shared image has a solid background.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .drawWithContent {
                        // drawContent runs only inside this record block, so the layer holds
                        // exactly the card's pixels for this frame.
                        gameOverGraphicsLayer.record {
                            this@drawWithContent.drawContent()
                        }
                        // Drawing the layer is what puts the card on screen. Taking this call out
                        // would leave the card recorded but invisible.
                        drawLayer(gameOverGraphicsLayer)
                    },
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
            ) {
                // All card content scrolls as one column, so with column rows and analysis shown,
                // the OK button can sit below the visible area until the user scrolls.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                ) {
                    // En-tête avec titre
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(resultColor)
                            .padding(vertical = 20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Large white title on the result colour; its text comes from titleText
                        // chosen above.
                        Text(
                            text = titleText,
                            fontSize = 32.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color.White
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        // Builds "X - Y points". Floats with no fractional part lose their
                        // decimals: 3.0f and 1.0f give "3 - 1 points", while 1.5f and 0.5f give
                        // "1.5 - 0.5 points". The " points" suffix is a fixed literal, not a
                        // string resource.
                        val pointsText = buildString {
                            // % 1f == 0f checks for a whole value. Only then does toInt() drop the
                            // ".0"; any other value keeps Float's own toString form.
                            val playerStr = if (playerPoints % 1f == 0f) playerPoints.toInt().toString() else playerPoints.toString()
                            val oppStr = if (opponentPoints % 1f == 0f) opponentPoints.toInt().toString() else opponentPoints.toString()
                            append(playerStr)
                            append(" - ")
                            append(oppStr)
                            append(" points")
                        }
                        Text(
                            text = pointsText,
                            fontSize = 18.sp,
                            color = Color.White
                        )
                        // Catégorie de score uniquement en cas de victoire
                        if (result == GameResult.VICTORY) {
                            // gameType is upper-cased only for this lookup, and any unknown value
                            // falls back to ZENVINEX. The column section below compares gameType
                            // exactly as passed.
                            val gameMode = when (gameType.uppercase()) {
                                "CLASSIC" -> net.syveria.chris.zenvinex.database.models.GameMode.CLASSIC
                                "ALLERRETOUR" -> net.syveria.chris.zenvinex.database.models.GameMode.ALLER_RETOUR
                                else -> net.syveria.chris.zenvinex.database.models.GameMode.ZENVINEX
                            }
                            // The category is computed from the player's total score and the mode
                            // resolved above, so the same total can fall into different categories
                            // in different modes.
                            val scoreCategory = net.syveria.chris.zenvinex.database.models.ScoreCategory.fromScore(playerTotalScore, gameMode)
                            Spacer(modifier = Modifier.height(4.dp))
                            // The label is shown only under a victory, in italics at 90% white.
                            // The when has no else branch, so each ScoreCategory value needs its
                            // own string here.
                            Text(
                                text = when (scoreCategory) {
                                    net.syveria.chris.zenvinex.database.models.ScoreCategory.NOIR -> stringResource(Res.string.solo_score_noir)
                                    net.syveria.chris.zenvinex.database.models.ScoreCategory.ROUGE -> stringResource(Res.string.solo_score_rouge)
                                    net.syveria.chris.zenvinex.database.models.ScoreCategory.BLEU -> stringResource(Res.string.solo_score_bleu)
                                    net.syveria.chris.zenvinex.database.models.ScoreCategory.VERT -> stringResource(Res.string.solo_score_vert)
                                    net.syveria.chris.zenvinex.database.models.ScoreCategory.JAUNE -> stringResource(Res.string.solo_score_jaune)
                                    net.syveria.chris.zenvinex.database.models.ScoreCategory.BLANC -> stringResource(Res.string.solo_score_blanc)
                                },
                                fontSize = 14.sp,
                                color = Color.White.copy(alpha = 0.9f),
                                fontStyle = androidx.compose.ui.text.font.FontStyle.Italic
                            )
                        }
                    }

                    // Section scores (joueur vs adversaire)
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(24.dp),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Joueur
                        PlayerColumn(
                            playerName = playerName,
                            totalScore = playerTotalScore,
                            photoUrl = playerPhotoUrl,
                            botLevel = -1
                        )

                        // VS
                        Text(
                            text = "vs",
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color(0xFF999999),
                            modifier = Modifier.padding(horizontal = 12.dp)
                        )

                        // Adversaire
                        PlayerColumn(
                            playerName = opponentName,
                            totalScore = opponentTotalScore,
                            photoUrl = opponentPhotoUrl,
                            botLevel = botLevel
                        )
                    }

                    // Résultats par colonne (si fournis)
                    if (columnScores != null && (gameType == "ZENVINEX" || gameType == "ALLERRETOUR")) {
                        // Light divider between the players row and the column details. It is
                        // drawn whenever this block is entered, even if neither mode branch below
                        // produces rows.
                        HorizontalDivider(
                            thickness = 1.dp,
                            color = Color(0xFFEEEEEE)
                        )

                        // The section title is taken from resources and upper-cased in code, so
                        // the translations don't need to be written in capitals.
                        Text(
                            text = stringResource(Res.string.column_details).uppercase(),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color(0xFF999999),
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 16.dp),
                            textAlign = TextAlign.Center,
                            letterSpacing = 1.sp
                        )

                        // Lignes des colonnes
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Localized column names
                            val zenvinexColumnNames = localizedColumnHeaders()
                            // Aller-Retour names come from three string resources in a fixed
                            // order, paired by index with AR_COLUMN_COLORS and the stakes list
                            // below.
                            val allerRetourColumnNames = listOf(stringResource(Res.string.lib), stringResource(Res.string.des), stringResource(Res.string.mon))

                            // Needs at least five entries. With four, neither branch runs, so the
                            // section shows the title and swipe hint but no rows. Entries after
                            // the fifth are dropped by take(5).
                            if (gameType == "ZENVINEX" && columnScores.size >= 5) {
                                // Mode ZENVINEX avec 5 colonnes
                                val columnPoints = listOf(2, 3, 4, 3, 3)

                                // Index i takes name i, colour i, text colour i and stake i, so
                                // each of those lists, including the names from
                                // localizedColumnHeaders, must hold at least five items. For
                                // example, index 2 gets the blue badge with 4 points at stake.
                                columnScores.take(5).forEachIndexed { index, colScore ->
                                    ColumnResultRow(
                                        columnName = zenvinexColumnNames[index],
                                        columnColor = ZENVINEX_COLUMN_COLORS[index],
                                        columnTextColor = ZENVINEX_COLUMN_TEXT_COLORS[index],
                                        playerScore = colScore.playerScore,
                                        opponentScore = colScore.opponentScore,
                                        columnPoints = columnPoints[index]
                                    )
                                }
                            } else if (gameType == "ALLERRETOUR" && columnScores.size >= 3) {
                                // Mode Aller-Retour avec 3 colonnes : LIB, DES, MON
                                val columnPoints = listOf(2, 3, 4)

                                // Same index pairing as the ZENVINEX branch, limited to the first 3
                                // entries.
                                columnScores.take(3).forEachIndexed { index, colScore ->
                                    ColumnResultRow(
                                        columnName = allerRetourColumnNames[index],
                                        columnColor = AR_COLUMN_COLORS[index],
                                        columnTextColor = AR_COLUMN_TEXT_COLORS[index],
                                        playerScore = colScore.playerScore,
                                        opponentScore = colScore.opponentScore,
                                        columnPoints = columnPoints[index]
                                    )
                                }
                            }
                        }

                        // Gap between the last column row and the swipe hint. The hint itself is a
                        // literal French string, not a resource.
                        Spacer(modifier = Modifier.height(12.dp))

                        // Indication swipe
                        Text(
                            text = "Swipez pour comparer les grilles",
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 16.dp),
                            color = Color(0xFF999999),
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center
                        )
                    }

                    // Bouton Partager
                    ShareButton(onClick = {
                        scope.launch {
                            // Runs in the remembered scope and passes the recorded card layer, the
                            // possibly null scoreId and both names.
                            shareScoreImage(gameOverGraphicsLayer, scoreId, playerName, opponentName)
                        }
                    })

                    // Analyse IA de la partie
                    if (showAnalysis) {
                        // Rendered only when showAnalysis is true. scoreId and apiClient are
                        // passed through exactly as received, including when null.
                        CommentarySection(scoreId = scoreId, apiClient = apiClient)
                    }

                    // Bouton OK
                    Button(
                        onClick = onDismiss,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp)
                            .padding(bottom = 16.dp)
                            .height(48.dp),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF9800))
                    ) {
                        // OK calls the same onDismiss as a backdrop tap. The dialog closes only if
                        // the caller stops showing it in response.
                        Text(
                            text = stringResource(Res.string.ok),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}

/**
 * Full-width outlined button with an emoji and a localized title. It only forwards onClick; the
 * capture and sharing happen in the caller's lambda.
 */
@Composable
private fun ShareButton(onClick: () -> Unit) {
    // The 8 dp bottom padding keeps it close to the analysis section or OK button that follows.
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(bottom = 8.dp)
            .height(40.dp),
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = Color(0xFF666666)
        )
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // An emoji in a Text serves as the icon, so no drawable resource is needed.
            Text(
                text = "📤",
                fontSize = 16.sp
            )
            // Space between the emoji and the label.
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = stringResource(Res.string.game_over_share_title),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

/**
 * Fixed 120 dp column with a circular avatar, the name on one line and the total score. The dialog
 * always passes botLevel -1 for the local player, so only the opponent side can show a bot image.
 */
@Composable
private fun PlayerColumn(
    playerName: String,
    totalScore: Int,
    photoUrl: String?,
    botLevel: Int// -1 = joueur humain, 0-4 = niveau du bot
) {
    // The fixed width keeps both player columns the same size around the "vs" text, whatever the
    // name lengths.
    Column(
        modifier = Modifier.width(120.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Avatar
        Box(
            modifier = Modifier
                .size(80.dp)
                .clip(CircleShape)
                .background(Color(0xFFFF9800)),
            contentAlignment = Alignment.Center
        ) {
            // Avatar priority: a non-empty photoUrl comes first, then a bot image when botLevel >=
            // 0, and otherwise the name's initial. A bot that has a photo URL therefore shows the
            // photo.
            when {
                !photoUrl.isNullOrEmpty() -> {
                    // Loads the remote image and crops it to fill the 80 dp circle; the orange
                    // background shows while it loads.
                    AsyncImage(
                        model = photoUrl,
                        contentDescription = playerName,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }
                // Levels 0 to 4 map to their own images. Any other non-negative level, such as 7,
                // falls back to bot_normal, and a negative level goes to the initial.
                botLevel >= 0 -> {
                    // Utiliser l'image du niveau du bot
                    val botImageRes = when (botLevel) {
                        0 -> Res.drawable.bot_debutant
                        1 -> Res.drawable.bot_normal
                        2 -> Res.drawable.bot_confirme
                        3 -> Res.drawable.bot_difficile
                        4 -> Res.drawable.bot_impossible
                        else -> Res.drawable.bot_normal
                    }
                    // The bot drawable fills the circle without a contentScale override, so it
                    // uses Image's default fitting.
                    Image(
                        painter = painterResource(botImageRes),
                        contentDescription = playerName,
                        modifier = Modifier.fillMaxSize()
                    )
                }
                else -> {
                    // The first character of the name, upper-cased, in white on the orange circle.
                    // An empty name leaves the circle blank.
                    Text(
                        text = playerName.take(1).uppercase(),
                        fontSize = 32.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color.White
                    )
                }
            }
        }

        // Space between the avatar and the name.
        Spacer(modifier = Modifier.height(8.dp))

        // Nom
        Text(
            text = playerName,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            color = Color(0xFF333333),
            maxLines = 1,
            textAlign = TextAlign.Center
        )

        // Score total
        Text(
            text = totalScore.toString(),
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            color = Color(0xFF666666),
            textAlign = TextAlign.Center
        )
    }
}

/**
 * One row per column: a coloured badge, the player's score right-aligned, a difference marker,
 * then the opponent's score left-aligned. The fixed widths (70, 60, 50 and 60 dp) line the rows up
 * with each other. A null columnPoints shows only a sign.
 */
@Composable
private fun ColumnResultRow(
    columnName: String,
    columnColor: Color,
    columnTextColor: Color,
    playerScore: Int,
    opponentScore: Int,
    columnPoints: Int? // Points en jeu dans cette colonne
) {
    // SpaceBetween spreads the four fixed-width parts across the full row width.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Badge colonne
        Box(
            modifier = Modifier
                .width(70.dp)
                .height(36.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(columnColor),
            contentAlignment = Alignment.Center
        ) {
            // Column name in the badge, drawn in the text colour paired with the badge colour for
            // legibility.
            Text(
                text = columnName,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                color = columnTextColor
            )
        }        
        // Score joueur
        Text(
            text = playerScore.toString(),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            color = Color(0xFF333333),
            textAlign = TextAlign.End,
            modifier = Modifier.width(60.dp)
        )

        // Différence (+X / -X / =) - Message global si points fournis
        val (diffText, diffColor) = if (columnPoints != null) {
            // Mode avec message global : +points / -points / =
            when {
                // The sign shows who won the column and the number is the stake, not the score
                // gap. With a stake of 3, scores 12 vs 9 give a green "+3", 9 vs 12 give a red
                // "-3", and equal scores give a grey "=".
                playerScore > opponentScore -> "+$columnPoints" to Color(0xFF4CAF50)
                opponentScore > playerScore -> "-$columnPoints" to Color(0xFFF44336)
                else -> "=" to Color(0xFF999999)
            }
        } else {
            // Mode sans points : juste +/-/=
            when {
                // Without a stake, only "+", "-" or "=" is shown, in the same colours.
                playerScore > opponentScore -> "+" to Color(0xFF4CAF50)
                opponentScore > playerScore -> "-" to Color(0xFFF44336)
                else -> "=" to Color(0xFF999999)
            }
        }

        // The 50 dp centred marker sits between the two 60 dp score cells, so the row reads as
        // player, result, opponent.
        Text(
            text = diffText,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            color = diffColor,
            textAlign = TextAlign.Center,
            modifier = Modifier.width(50.dp)
        )

        // Score adversaire
        Text(
            text = opponentScore.toString(),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            color = Color(0xFF333333),
            textAlign = TextAlign.Start,
            modifier = Modifier.width(60.dp)
        )
    }
}
