package net.syveria.chris.zenvinex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.training_mode_banner

/**
 * Thin banner under the stats bar of a solo game played without a signed-in player: the game is
 * in training mode and its score is only kept locally.
 */
@Composable
fun TrainingModeBannerCompact(modifier: Modifier = Modifier) {
    Text(
        text = stringResource(Res.string.training_mode_banner),
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xFFFFE0B2))
            .padding(horizontal = 8.dp, vertical = 4.dp),
        color = Color(0xFF333333),
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        textAlign = TextAlign.Center
    )
}
