package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Marca la pantalla como refrescando, llama a onRefresh (si no es null)
 * y al terminar vuelve a marcarla como no refrescando.
 */
suspend fun refreshHome(
    onRefresh: (suspend () -> Unit)?,
    isRefreshing: MutableState<Boolean>
) {
    isRefreshing.value = true
    try {
        onRefresh?.invoke()
    } finally {
        // Reached whether onRefresh returns, throws or is cancelled; null clears it immediately.
        isRefreshing.value = false
    }
}
