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
    onRefresh?.invoke()
    // Reached only after onRefresh returns normally; null clears it immediately.
    isRefreshing.value = false
}
