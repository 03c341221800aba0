package net.syveria.chris.zenvinex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.abandon
import zenvinex.composeapp.generated.resources.game_pause

/**
 * Board of a duel: a bar with both names (tabs to switch grids), the turn time left, pause and
 * forfeit buttons; below it the two grids as pages to swipe between (the player's first, the
 * opponent's read-only), then the dice zone or waiting indicator given by the screen. The pause
 * button shows only in timed (online) games.
 */
@Composable
fun DuelGridsContainer(
    playerName: String,
    opponentName: String,
    turnTimeRemaining: Int?,
    onPause: () -> Unit,
    onForfeit: () -> Unit,
    modifier: Modifier = Modifier,
    maxGridHeight: Dp = 550.dp,
    playerGrid: @Composable () -> Unit,
    opponentGrid: @Composable () -> Unit,
    centerContent: @Composable () -> Unit
) {
    val pagerState = rememberPagerState(pageCount = { 2 })
    val scope = rememberCoroutineScope()

    Column(modifier = modifier.background(Color(0xFFF5F5F5))) {
        Row(
            modifier = Modifier.fillMaxWidth().background(Color.White),
            verticalAlignment = Alignment.CenterVertically
        ) {
            TabRow(
                selectedTabIndex = pagerState.currentPage,
                modifier = Modifier.weight(1f),
                containerColor = Color.White
            ) {
                listOf(playerName, opponentName).forEachIndexed { page, name ->
                    Tab(
                        selected = pagerState.currentPage == page,
                        onClick = { scope.launch { pagerState.animateScrollToPage(page) } },
                        text = { Text(name, maxLines = 1, overflow = TextOverflow.Ellipsis, fontSize = 13.sp) }
                    )
                }
            }
            if (turnTimeRemaining != null) {
                Text(
                    text = "${turnTimeRemaining}s",
                    modifier = Modifier.padding(horizontal = 4.dp),
                    fontWeight = FontWeight.Bold,
                    color = if (turnTimeRemaining > 15) Color(0xFF333333) else Color(0xFFF44336)
                )
                IconButton(onClick = onPause) {
                    Icon(Icons.Default.Pause, contentDescription = stringResource(Res.string.game_pause))
                }
            }
            IconButton(onClick = onForfeit) {
                Icon(Icons.Default.Flag, contentDescription = stringResource(Res.string.abandon), tint = Color(0xFFEF4444))
            }
        }

        Box(
            modifier = Modifier
                .weight(1f, fill = false)
                .heightIn(max = maxGridHeight)
                .fillMaxWidth()
        ) {
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                if (page == 0) playerGrid() else opponentGrid()
            }
        }

        centerContent()
    }
}
