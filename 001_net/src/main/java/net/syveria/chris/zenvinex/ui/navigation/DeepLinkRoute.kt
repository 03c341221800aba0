package net.syveria.chris.zenvinex.ui.navigation

import net.syveria.chris.zenvinex.ui.DuelInfo
import net.syveria.chris.zenvinex.ui.Screen

/**
 * Suite à donner à l'ouverture de l'app via un deep link.
 */
sealed interface DeepLinkRoute {
    /** Rien à faire. */
    data object Ignore : DeepLinkRoute

    /** Ouvrir un écran connu de la navigation. */
    data class OpenScreen(val screen: Screen) : DeepLinkRoute

    /** Rejoindre la partie : afficher l'écran du duel. */
    data class OpenDuel(val duel: DuelInfo) : DeepLinkRoute

    /**
     * Invitation de jeu reçue (notification `GAME_INVITE`). [fallback] est la
     * route à suivre en plus de l'invitation.
     */
    data class AcceptInvitation(val invitationId: String, val fallback: DeepLinkRoute) : DeepLinkRoute
}
