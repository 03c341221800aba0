package net.syveria.chris.zenvinex.ui.invitations

import net.syveria.chris.zenvinex.network.models.GameInvitation
import net.syveria.chris.zenvinex.ui.DuelInfo

/**
 * Both DuelInfo builders set invitationMode to this value, whatever the invitation's game type.
 */
private const val BACKEND_TYPE_FRIENDS = "FRIENDS"

/**
 * Polling returns to this floor whenever something is seen. While idle the delay doubles: 3 s, 6
 * s, 12 s, 24 s, then 30 s.
 */
const val POLL_BASE_MS = 3_000L
/**
 * Ceiling for the idle doubling, in milliseconds: 24 s doubles to 48 s, which is clipped to 30 s.
 */
const val POLL_MAX_MS = 30_000L

/**
 * Invitation reçue en attente à notifier : première non encore vue.
 */
fun invitationANotifier(
    recues: List<GameInvitation>,
    dejaNotifiees: Set<String>,
): GameInvitation? = recues.firstOrNull { it.isPending && it.id !in dejaNotifiees }

/**
 * Invitation envoyée acceptée, dotée d'un gameId et pas encore notifiée : première trouvée.
 */
fun acceptationARejoindre(
    envoyees: List<GameInvitation>,
    dejaNotifiees: Set<String>,
): GameInvitation? =
    envoyees.firstOrNull { it.isAccepted && it.gameId != null && it.id !in dejaNotifiees }

/** Construit le [DuelInfo] de l'invitant à partir de son invitation envoyée et acceptée. */
fun duelDepuisInvitationEnvoyee(invitation: GameInvitation, youStart: Boolean): DuelInfo =
    DuelInfo(
        gameId = requireNotNull(invitation.gameId) {
            "invitation ${invitation.id} acceptée sans gameId"
        },
        opponentName = invitation.toPlayerName,
        youStart = youStart,
        gameType = invitation.gameType.uppercase(),
        opponentPhotoUrl = invitation.toPlayerPhotoUrl,
        backendType = BACKEND_TYPE_FRIENDS,
    )

/** Construit le [DuelInfo] du destinataire après acceptation de l'invitation reçue. */
fun duelDepuisInvitationRecue(
    invitation: GameInvitation,
    gameId: String,
    youStart: Boolean,
): DuelInfo =
    DuelInfo(
        gameId = gameId,
        opponentName = invitation.fromPlayerName,
        youStart = youStart,
        gameType = invitation.gameType.uppercase(),
        opponentPhotoUrl = invitation.fromPlayerPhotoUrl,
        backendType = BACKEND_TYPE_FRIENDS,
    )

/** Cadence adaptative : reset au plancher quand il se passe quelque chose, sinon doublée jusqu'au plafond. */
fun nextPollDelay(current: Long, sawSomething: Boolean): Long =
    if (sawSomething) POLL_BASE_MS else (current * 2).coerceAtMost(POLL_MAX_MS)

/** Oublie les identifiants absents de [present]. Renvoie le même ensemble s'il est vide. */
fun pruneNotified(notified: Set<String>, present: Collection<String>): Set<String> =
    if (notified.isEmpty()) notified else notified intersect present.toSet()
