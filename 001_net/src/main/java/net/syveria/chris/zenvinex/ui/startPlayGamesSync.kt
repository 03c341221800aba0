package net.syveria.chris.zenvinex.ui

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.launch

import net.syveria.chris.zenvinex.di.AppDependencies

/** Lance une sync Play Games si le joueur est connecté. */
fun startPlayGamesSync(
    isPlayGamesSignedInState: MutableState<Boolean>,
    deps: AppDependencies?
) {
    if (!isPlayGamesSignedInState.value) return
    // Runs in the application scope, so the sync outlives the caller; null deps skip it.
    deps?.let { d -> d.applicationScope.launch { syncAchievements(d) } }
}
