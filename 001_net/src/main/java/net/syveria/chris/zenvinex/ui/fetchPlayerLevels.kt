package net.syveria.chris.zenvinex.ui

import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.PlayerLevels

// ── Chargement des niveaux du joueur depuis le backend ───────────────────────
suspend fun fetchPlayerLevels(deps: AppDependencies): ApiResult<PlayerLevels> =
    deps.apiClient.getPlayerLevels()
