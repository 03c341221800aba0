/*
 * Fetches settings through the API client and copies the move confirmation and analysis flags into
 * the caller's Compose states.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import androidx.compose.runtime.MutableState
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.ApiResult

internal suspend fun loadDuelSettings(
    deps: AppDependencies?,
    moveConfirmationEnabled: MutableState<Boolean>,
    showAnalysis: MutableState<Boolean>
) {
    if (deps == null) return
    // A null deps or an error result leaves both states at their current values.
    when (val result = deps.apiClient.getSettings()) {
        is ApiResult.Success -> {
            moveConfirmationEnabled.value = result.data.moveConfirmation
            showAnalysis.value = result.data.showAnalysis
        }
        is ApiResult.Error -> {}
    }
}
