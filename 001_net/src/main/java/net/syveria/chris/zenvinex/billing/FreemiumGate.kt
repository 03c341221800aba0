package net.syveria.chris.zenvinex.billing

/**
 * Gates freemium — paywalls "locked in-context".
 *
 * - DUEL_LIMIT : quota quotidien de duels PvP atteint
 * - FRIENDS_LOCKED : accès aux amis verrouillé
 * - BOT_LEVEL_LOCKED : niveau de bot au-delà du maximum autorisé
 */
enum class FreemiumGate {
    /**
     * FreemiumGateDialog picks each gate's title and message.
     */
    DUEL_LIMIT,
    FRIENDS_LOCKED,
    BOT_LEVEL_LOCKED
}
