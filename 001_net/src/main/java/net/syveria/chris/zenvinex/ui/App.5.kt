package net.syveria.chris.zenvinex.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

// Image content of the game mode button: draws the given drawable
// 8 dp smaller than the button size.
@Composable
private fun GameModeButtonContent(imageRes: DrawableResource, contentDescription: String, size: Int) {
    // Size is read as dp, so a size of 48 draws a 40 dp image; a size under 8 gives a negative
    // size.
    Image(
        painter = painterResource(imageRes),
        contentDescription = contentDescription,
        modifier = Modifier.size((size - 8).dp)
    )
}
