/*
 * Clears the toast flag, waits 350 ms, then calls onDismiss.
 */
package net.syveria.chris.zenvinex.ui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun remarkableScoreToastDismiss(onDismiss: () -> Unit, showToastState: MutableState<Boolean>) {
    showToastState.value = false
    // The flag is already false when onDismiss runs.
    delay(350)
    onDismiss()
}
