package net.syveria.chris.zenvinex.ui

import androidx.compose.runtime.MutableState
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.ui.navigation.DeepLinkRoute
import net.syveria.chris.zenvinex.ui.navigation.Navigator
import net.syveria.chris.zenvinex.ui.navigation.deepLinkRoute
import net.syveria.chris.zenvinex.util.isDebugBuild

// --- Deep Links ---

/**
 * Traite le deep link actif [activeDeepLink] : il est converti en [DeepLinkRoute] puis
 * appliqué à la navigation. Une invitation n'est acceptée que si les dépendances et le
 * joueur courant sont disponibles ; sinon l'écran des Amis est ouvert. Le deep link en
 * attente est ensuite consommé.
 */
internal suspend fun handleDeepLink(
    activeDeepLink: DeepLinkParams?,
    nav: Navigator,
    pendingDuelInfo: MutableState<DuelInfo?>,
) {
    if (activeDeepLink != null) {
        val deepLink = activeDeepLink
        if (isDebugBuild()) println("[DeepLink] Traitement: type=${deepLink.notificationType}, gameId=${deepLink.gameId}, screen=${deepLink.openScreen}, gameType=${deepLink.gameType}, invitationId=${deepLink.invitationId}")

        // Le routage pur ([deepLinkRoute]) décide de l'action ; seule l'acceptation
        // d'invitation nécessite un appel réseau ici.
        when (val route = deepLinkRoute(deepLink)) {
            is DeepLinkRoute.AcceptInvitation -> {
                val invitationId = route.invitationId
                val deps = AppDependencies.getOrNull()
                // The accepting player's id is required to compute isMyTurn from the game's
                // current turn.
                val playerId = deps?.authManager?.getCurrentPlayer()?.id
                if (deps != null && playerId != null) {
                    if (isDebugBuild()) println("[DeepLink] Accepting invitation $invitationId")
                    when (val result = deps.apiClient.acceptInvitation(invitationId)) {
                        is ApiResult.Success -> {
                            val game = result.data
                            // The opponent name falls back to "Adversaire" when the link carries
                            // none. The game type is uppercased before it is stored.
                            setPendingDuelInfo(pendingDuelInfo, DuelInfo(
                                gameId = game.id,
                                opponentName = deepLink.opponentName ?: "Adversaire",
                                youStart = game.currentTurn == playerId,
                                gameType = game.gameType.uppercase(),
                                opponentPhotoUrl = deepLink.opponentPhotoUrl,
                                backendType = "FRIENDS"
                            ))
                            // The duel info is set before navigation so the duel screen finds it.
                            nav.goTo(duelScreenFor(game.gameType))
                        }
                        is ApiResult.Error -> {
                            if (isDebugBuild()) println("[DeepLink] Accept failed: ${result.message}, repli")
                            // If acceptance fails, the route's fallback is applied, so the user
                            // still lands on some screen.
                            applyDeepLinkRoute(nav, pendingDuelInfo, route.fallback)
                        }
                    }
                } else {
                    // Pas encore connecté ou dépendances indisponibles — aller aux Amis pour traiter manuellement
                    nav.goTo(Screen.FRIENDS)
                }
            }
            else -> applyDeepLinkRoute(nav, pendingDuelInfo, route)
        }
    }
    // Consommer le deep link en attente pour éviter de le traiter à nouveau
    if (DeepLinkBus.pending != null) {
        // This runs whether or not a link was handled above, including after a failed acceptance.
        // A pending link is therefore never processed twice.
        DeepLinkBus.consume()
    }
}

/**
 * Applique un [DeepLinkRoute] à la navigation. `AcceptInvitation` et `Ignore`
 * n'ont aucun effet ici.
 */
private fun applyDeepLinkRoute(nav: Navigator, pendingDuelInfo: MutableState<DuelInfo?>, route: DeepLinkRoute) {
    when (route) {
        // Les infos du duel sont posées avant de naviguer vers l'écran de duel.
        is DeepLinkRoute.OpenDuel -> {
            setPendingDuelInfo(pendingDuelInfo, route.duel)
            nav.goTo(duelScreenFor(route.duel.gameType))
        }
        is DeepLinkRoute.OpenScreen -> nav.goTo(route.screen)
        // Ignore changes neither the navigation nor the pending duel info.
        DeepLinkRoute.Ignore -> { /* rien à faire */ }
        is DeepLinkRoute.AcceptInvitation -> { /* traité par handleDeepLink */ }
    }
}
