/*
 * Turns the parameters of an incoming deep link into a DeepLinkRoute, with checks in priority
 * order: a game invitation that has an id comes first and carries the duel or the friends list as
 * its fallback, then a gameId opens the duel, then a known screen name opens that screen, and
 * anything else is ignored.
 */
@file:JvmName("DeepLinkRouteKt")

package net.syveria.chris.zenvinex.ui.navigation

import net.syveria.chris.zenvinex.ui.DeepLinkParams
import net.syveria.chris.zenvinex.ui.DuelInfo
import net.syveria.chris.zenvinex.ui.Screen

private const val UNKNOWN_OPPONENT = "Adversaire"
private const val DEFAULT_GAME_TYPE = "ZENVINEX"

fun deepLinkRoute(params: DeepLinkParams): DeepLinkRoute {
    val invitationId = params.invitationId
    // Both conditions are needed, so a GAME_INVITE without an invitationId falls through to the
    // gameId and screen checks below.
    if (params.notificationType == "GAME_INVITE" && invitationId != null) {
        return DeepLinkRoute.AcceptInvitation(invitationId, gameOrFriends(params))
    }
    return when {
        params.gameId != null -> DeepLinkRoute.OpenDuel(duelFromDeepLink(params, params.gameId))
        // Matching is exact and case-sensitive, so a name such as "Lobby" or "settings" gives null
        // and the route becomes Ignore.
        params.openScreen != null -> screenForDeepLink(params.openScreen)
            ?.let { DeepLinkRoute.OpenScreen(it) }
            ?: DeepLinkRoute.Ignore
        else -> DeepLinkRoute.Ignore
    }
}

/** Rejoindre la partie si on a déjà un `gameId`, sinon la liste d'amis. */
private fun gameOrFriends(params: DeepLinkParams): DeepLinkRoute {
    val gameId = params.gameId
    return if (gameId != null) DeepLinkRoute.OpenDuel(duelFromDeepLink(params, gameId))
    else DeepLinkRoute.OpenScreen(Screen.FRIENDS)
}

/**
 * isYourTurn is always true; gameType is upper-cased, e.g. "zenvinex" becomes "ZENVINEX".
 */
fun duelFromDeepLink(params: DeepLinkParams, gameId: String): DuelInfo = DuelInfo(
    gameId = gameId,
    opponentName = params.opponentName ?: UNKNOWN_OPPONENT,
    youStart = true,
    gameType = params.gameType?.uppercase() ?: DEFAULT_GAME_TYPE,
    opponentPhotoUrl = params.opponentPhotoUrl,
)

fun screenForDeepLink(nom: String): Screen? = when (nom) {
    "friends" -> Screen.FRIENDS
    "lobby" -> Screen.LOBBY
    "history" -> Screen.HISTORY
    else -> null
}
