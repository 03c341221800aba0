package net.syveria.chris.zenvinex.ui

import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import net.syveria.chris.zenvinex.network.websocket.GameEvent
import net.syveria.chris.zenvinex.network.websocket.MatchmakingEvent
import org.jetbrains.compose.resources.getString
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.error_network_connection
import zenvinex.composeapp.generated.resources.error_network_connection_lost
import zenvinex.composeapp.generated.resources.error_network_http
import zenvinex.composeapp.generated.resources.error_network_parsing
import zenvinex.composeapp.generated.resources.error_network_reconnect_failed
import zenvinex.composeapp.generated.resources.error_network_unknown

/**
 * Résout le texte réseau à afficher au joueur, dans la langue courante de l'app
 * (même logique pour toutes les plateformes). Partagé entre le chemin HTTP
 * (`ApiResult.Error`), le matchmaking WebSocket et la partie WebSocket.
 */
private suspend fun NetworkErrorKind.text(httpCode: Int?): String = when (this) {
    NetworkErrorKind.CONNECTION_FAILED -> getString(Res.string.error_network_connection)
    NetworkErrorKind.CONNECTION_LOST -> getString(Res.string.error_network_connection_lost)
    NetworkErrorKind.PARSING_FAILED -> getString(Res.string.error_network_parsing)
    NetworkErrorKind.RECONNECT_FAILED -> getString(Res.string.error_network_reconnect_failed)
    NetworkErrorKind.UNKNOWN -> getString(Res.string.error_network_unknown)
    // HTTP_STATUS with no code falls back to the generic unknown text instead of formatting a
    // missing number. WebSocket callers always pass null, so they always get this fallback.
    NetworkErrorKind.HTTP_STATUS -> httpCode?.let {
        getString(Res.string.error_network_http, it)
    } ?: getString(Res.string.error_network_unknown)
}

/** Message réseau localisé d'un échec REST, avec repli sur le texte brut du serveur. */
suspend fun ApiResult.Error.localized(): String? =
    kind?.text(code) ?: message

/**
 * Message réseau localisé d'un échec de matchmaking WebSocket, avec repli sur le texte
 * brut du serveur.
 */
suspend fun MatchmakingEvent.Error.localized(): String? =
    kind?.text(null) ?: message

/**
 * Message réseau à afficher pour une erreur connexion WebSocket de partie : le texte brut
 * du serveur si aucune clé n'est fournie ; `null` (rien à afficher) pour une connexion
 * perdue ou un échec de parsing.
 */
suspend fun GameEvent.ConnectionError.playerFacingText(): String? {
    // With no kind there is no key to localize, so the server's raw message is returned as is, and
    // it may be null.
    val cause = kind ?: return message
    return when (cause) {
        // Rien à afficher pour ces causes.
        NetworkErrorKind.CONNECTION_LOST,
        NetworkErrorKind.PARSING_FAILED -> null
        else -> cause.text(null)
    }
}
