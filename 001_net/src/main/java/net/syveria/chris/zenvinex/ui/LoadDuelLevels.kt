package net.syveria.chris.zenvinex.ui

import androidx.compose.runtime.MutableState
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.cachedThenFresh
import net.syveria.chris.zenvinex.network.models.Player
import net.syveria.chris.zenvinex.network.models.PlayerLevels
import net.syveria.chris.zenvinex.ui.navigation.Navigator

/**
 * Recharge les niveaux de duel du joueur lorsque l'écran courant est l'accueil et
 * qu'un joueur est connecté, pour que les niveaux affichés restent à jour.
 */
internal suspend fun loadDuelLevels(
    nav: Navigator,
    deps: AppDependencies?,
    currentPlayer: MutableState<Player?>,
    playerLevels: MutableState<PlayerLevels?>,
) {
    // Outside the home screen, or with no player, nothing is reloaded. Without dependencies,
    // levels already shown are kept, not reset.
    if (nav.current != Screen.HOME || currentPlayerValue(currentPlayer) == null) return
    // Cache-then-fresh : les niveaux sont mis à jour immédiatement depuis le cache, puis
    // rafraîchis depuis l'API.
    deps?.let {
        // Null values are ignored, so levels already shown are never cleared here.
        cachedThenFresh(
            cached = { it.apiCacheManager.getLevels() },
            fetch = { it.apiClient.getPlayerLevels() },
            save = { lvl -> it.apiCacheManager.putLevels(lvl) },
        ).collect { lvl -> if (lvl != null) setPlayerLevels(playerLevels, lvl) }
    }
}
