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
import zenvinex.composeapp.generated.resources.dice_sum
import zenvinex.composeapp.generated.resources.tour_format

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
        }

        // A non-null photo URL selects the online avatar; null falls back to local.
        PlayerAvatar(
            playerType = if (playerPhotoUrl != null) PlayerType.Online(playerPhotoUrl) else PlayerType.Local,
            playerName = playerName,
            size = 40.dp
        )
        
        Spacer(modifier = Modifier.width(8.dp))
        
        // weight(1f) takes all width left after the avatar, pushing the score box to the row's
        // end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = playerName,
                color = Color(0xFF333333),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            // The second format argument is always 70, independent of currentTurn.
            Text(
                text = stringResource(Res.string.tour_format, currentTurn, 70),
                color = Color(0xFF666666),
                fontSize = 12.sp
            )
            
            // With a null sum this line is dropped, so the column shrinks.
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
        val scoreBackgroundColor = getScoreCategoryColor(scoreCategory)
        val scoreTextColor = getScoreCategoryTextColor(scoreCategory)

        // Only the top-end and bottom-start corners are rounded, giving a diagonal cut.
        val scoreShape = RoundedCornerShape(
            topStart = 0.dp,
            topEnd = 20.dp,
            bottomEnd = 0.dp,
            bottomStart = 20.dp
        )

        // Border and background take the same shape so both follow the rounded corners; padding
        // comes after background, so it sits inside the coloured area.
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
