/*
 * Clears both visibility flags, waits 300 ms, then calls onDismiss.
 */
package net.syveria.chris.zenvinex.ui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun celebrationOverlayDismiss(
    onDismiss: () -> Unit,
    showContentState: MutableState<Boolean>,
    showConfettiState: MutableState<Boolean>
) {
    // Both flags are false before the pause starts, so onDismiss runs with them already hidden.
    showContentState.value = false
    showConfettiState.value = false
    delay(300)
    onDismiss()
}
