package net.syveria.chris.zenvinex.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import net.syveria.chris.zenvinex.network.ApiClient
import net.syveria.chris.zenvinex.network.models.ApiResult

private const val COMMENTARY_POLLS = 10
private const val COMMENTARY_POLL_DELAY_MS = 3000L

/**
 * Server commentary of a finished game, shown in the game-over dialogs. The server may still be
 * writing it, so it is asked again a few times while the answer has no text yet. Nothing shows
 * without a score id or an API client, or when no commentary comes.
 */
@Composable
fun CommentarySection(scoreId: String?, apiClient: ApiClient?) {
    if (scoreId == null || apiClient == null) return
    var commentary by remember(scoreId) { mutableStateOf<String?>(null) }
    var loading by remember(scoreId) { mutableStateOf(true) }

    LaunchedEffect(scoreId) {
        repeat(COMMENTARY_POLLS) {
            val response = (apiClient.getGameCommentary(scoreId) as? ApiResult.Success)?.data
            // An error ends the wait; an answer without text yet is asked again.
            if (response == null || response.commentary != null) {
                commentary = response?.commentary
                loading = false
                return@LaunchedEffect
            }
            delay(COMMENTARY_POLL_DELAY_MS)
        }
        loading = false
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        if (loading) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
        } else {
            commentary?.let { Text(text = it, fontSize = 14.sp, color = Color(0xFF555555)) }
        }
    }
}
