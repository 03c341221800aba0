/*
 * Shows a turn countdown row only while it is the local player's turn. Color and icon depend on
 * the seconds left, and a second text shows how many of the allowed timeouts remain. Below ten
 * seconds the row gets a light red background and a warning icon. A coroutine also flips a flag
 * every 500 ms, which adds or removes a 4 dp spacer after the row.
 */
package net.syveria.chris.zenvinex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.timer_remaining
import zenvinex.composeapp.generated.resources.timer_timeouts_remaining

@Composable
fun TurnTimer(
    timeRemaining: Int?,
    totalTime: Int,
    timeoutCount: Int,
    maxTimeouts: Int,
    isMyTurn: Boolean,
    modifier: Modifier = Modifier
) {
    // Nothing is emitted when there is no countdown value or when another player is moving, so
    // callers can place this unconditionally.
    if (timeRemaining == null || !isMyTurn) return

    // The bands are checked top-down: 31 is green, 30 and 10 are yellow, and 9 is red.
    val timerColor = when {
        timeRemaining > 30 -> Color(0xFF4CAF50) // green
        timeRemaining >= 10 -> Color(0xFFFFC107) // yellow/orange
        else -> Color(0xFFF44336) // red
    }
    val showWarning = timeRemaining < 10
    // For example, maxTimeouts 3 with timeoutCount 1 shows 2 of 3.
    val timeoutsRemaining = maxTimeouts - timeoutCount

    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(if (showWarning) Color(0xFFFFEBEE) else Color.Transparent)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val icon = if (showWarning) Icons.Default.Warning else Icons.Default.Timer
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = timerColor
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = stringResource(Res.string.timer_remaining, timeRemaining),
            color = timerColor,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.width(16.dp))
        Text(
            text = stringResource(Res.string.timer_timeouts_remaining, timeoutsRemaining, maxTimeouts),
            color = Color(0xFF666666),
            fontSize = 14.sp
        )
    }

    // Blink animation when < 10 seconds
    if (showWarning) {
        // This state is remembered only inside the warning branch. When the time rises back to ten
        // or more it is dropped, and it starts again at true on the next warning.
        var visible by remember { mutableStateOf(true) }
        // Keyed on timeRemaining, so each new second cancels the running loop and starts a fresh
        // one. The captured value never changes inside the loop, so only that cancellation or
        // leaving composition ends it.
        androidx.compose.runtime.LaunchedEffect(timeRemaining) {
            while (timeRemaining < 10) {
                kotlinx.coroutines.delay(500)
                visible = !visible
            }
        }
        // The flag affects only this spacer after the row; the row itself stays drawn.
        if (!visible) {
            Spacer(modifier = Modifier.height(4.dp))
        }
    }
}
