package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.syveria.chris.zenvinex.database.models.GameMode
import net.syveria.chris.zenvinex.database.models.ScoreCategory
import net.syveria.chris.zenvinex.ui.components.PlayerAvatar
import net.syveria.chris.zenvinex.ui.components.PlayerType
import net.syveria.chris.zenvinex.ui.theme.yellowStats
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.cd_back
import zenvinex.composeapp.generated.resources.dice_sum
import zenvinex.composeapp.generated.resources.tour_format

// Stats bar shown at the top of a classic game: player avatar and name, turn counter,
// optional dice sum, and the total score in a coloured badge.
// Members used from other parts of the file:
//   private fun getClassicScoreCategoryColor(category: ScoreCategory): Color
//   private fun getClassicScoreCategoryTextColor(category: ScoreCategory): Color

@Composable
private fun ClassicStatsBar(
    playerName: String,
    playerPhotoUrl: String?,
    totalScore: Int,
    currentTurn: Int,
    diceSum: Int?,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(yellowStats)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onBack) {
            Icon(
                imageVector = Icons.Filled.ArrowBack,
                contentDescription = stringResource(Res.string.cd_back),
                tint = Color(0xFF2E2521)
            )
        }

        // Any non-null photo URL selects the online avatar. Only null falls back to the local one.
        PlayerAvatar(
            playerType = if (playerPhotoUrl != null) PlayerType.Online(playerPhotoUrl) else PlayerType.Local,
            displayName = playerName,
            size = 40.dp
        )

        Spacer(modifier = Modifier.width(8.dp))

        // Weight 1f takes all width left after the avatar and spacer, which pushes the score badge
        // to the end of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = playerName,
                color = Color(0xFF333333),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            // The second format argument is fixed at 14, whatever the current turn is.
            Text(
                text = stringResource(Res.string.tour_format, currentTurn, 14),
                color = Color(0xFF666666),
                fontSize = 12.sp
            )
            // When no dice sum is given, the line is left out entirely rather than shown empty, so
            // the column shrinks to two lines.
            if (diceSum != null) {
                Text(
                    text = stringResource(Res.string.dice_sum, diceSum),
                    color = Color(0xFF333333),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        // Score badge
        val scoreCategory = ScoreCategory.fromScore(totalScore, GameMode.CLASSIC)
        // Background and text colours come from the same category, so they always change together
        // and stay paired.
        val scoreBackgroundColor = getClassicScoreCategoryColor(scoreCategory)
        val scoreTextColor = getClassicScoreCategoryTextColor(scoreCategory)
        // Only the top-end and bottom-start corners are rounded. Border and background share this
        // one shape so the outline follows the fill exactly.
        val scoreShape = RoundedCornerShape(topStart = 0.dp, topEnd = 20.dp, bottomStart = 20.dp, bottomEnd = 0.dp)

        Box(
            modifier = Modifier
                .border(
                    width = 1.dp,
                    color = Color(0xFF888888),
                    shape = scoreShape
                )
                .background(
                    scoreBackgroundColor,
                    scoreShape
                )
                .padding(horizontal = 16.dp, vertical = 8.dp),
            contentAlignment = Alignment.Center
        ) {
            // The raw total is shown unchanged. Its category only decides the colours.
            Text(
                text = totalScore.toString(),
                color = scoreTextColor,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
