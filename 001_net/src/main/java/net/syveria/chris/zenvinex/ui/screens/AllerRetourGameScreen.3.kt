package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import zenvinex.composeapp.generated.resources.back
import zenvinex.composeapp.generated.resources.dice_sum
import zenvinex.composeapp.generated.resources.tour_format

// Stats bar for the round-trip game: back button, the player's avatar and
// name, the turn counter, the optional dice sum and the score box.
@Composable
private fun AllerRetourStatsBar(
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
                imageVector = Icons.Default.ArrowBack,
                contentDescription = stringResource(Res.string.back),
                tint = Color.Black
            )
        }
        // A non-null URL picks the online avatar even when it is empty; only null falls back to
        // the local avatar.
        PlayerAvatar(
            playerType = if(playerPhotoUrl != null) PlayerType.Online(playerPhotoUrl) else PlayerType.Local,
            playerName = playerName,
            size = 40.dp
        )
        Spacer(modifier = Modifier.width(8.dp))
        // Weight 1f gives this column all leftover width, which pushes the score box to the far
        // end of the row.
        Column(
            modifier = Modifier.weight(1f)
        ) {
            Text(
                text = playerName,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = Color(0xFF333333)
            )
            // The second format argument is the constant 42, not a value passed by the caller.
            Text(
                text = stringResource(Res.string.tour_format, currentTurn, 42),
                fontSize = 12.sp,
                color = Color(0xFF666666)
            )

            // Show dice sum if available
            if (diceSum != null) {
                // Only null hides this line; a sum of zero is still shown.
                Text(
                    text = stringResource(Res.string.dice_sum, diceSum),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFF333333)
                )
            }
        }
        // Score with colored background
        val category = ScoreCategory.fromScore(totalScore, GameMode.ALLER_RETOUR)
        // Background and text colour come from the same category, so they always change together
        // as the score crosses a category boundary.
        val backgroundColor = getAllerRetourScoreCategoryColor(category)
        val textColor = getAllerRetourScoreCategoryTextColor(category)
        // Only the top-end and bottom-start corners are rounded, giving the box a slanted look.
        val scoreShape = RoundedCornerShape(
            topStart = 0.dp,
            topEnd = 20.dp,
            bottomEnd = 0.dp,
            bottomStart = 20.dp
        )

        // Border and background share one shape so their corners line up. Padding comes after
        // background, so the padded area is filled with the category colour.
        Box(
            modifier = Modifier
                .border(1.dp, Color(0xFF888888), scoreShape)
                .background(backgroundColor, scoreShape)
                .padding(
                    horizontal = 16.dp,
                    vertical = 8.dp
                ),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = totalScore.toString(),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                color = textColor
            )
        }
    }
}
