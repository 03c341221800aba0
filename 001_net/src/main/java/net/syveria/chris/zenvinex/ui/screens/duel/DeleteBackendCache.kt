/*
 * Asks the backend to drop one game's cache, swallowing any failure so the caller never sees an
 * exception.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import net.syveria.chris.zenvinex.util.Log

/**
 * Deletes the game cache from the backend
 */
internal suspend fun deleteBackendCache(
    deps: net.syveria.chris.zenvinex.di.AppDependencies?,
    backendCacheGameId: String,
    logTag: String
) {
    try {
        // Missing dependencies or client skip the call silently.
        val dependencies = deps ?: return
        val apiClient = dependencies.apiClient ?: return
        apiClient.deleteGameCache(backendCacheGameId)
    } catch (e: Exception) {
        Log.d(logTag, "Error deleting backend cache: ${e.message}")
    }
}
