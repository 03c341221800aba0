package net.syveria.chris.zenvinex.ui.components

/**
 * Politique métier pure de l'invitation à l'évaluation (review prompt).
 *
 * Conditions pour autoriser l'affichage de la review prompt :
 *  - utilisateur n'a pas dit "Ne plus demander" ;
 *  - l'app est utilisée depuis ≥ [ANCIENNETE_MINIMALE_JOURS] jours ;
 *  - soit aucune invitation précédente, soit ≥ [INTERVALLE_JOURS] jours depuis la dernière.
 */
object ReviewPromptPolicy {

    /** Délai minimal entre deux invitations successives, en jours. */
    const val INTERVALLE_JOURS: Long = 30L

    /** Ancienneté d'app minimale avant la première invitation, en jours. */
    const val ANCIENNETE_MINIMALE_JOURS: Long = 30L

    /**
     * 24 × 60 × 60 × 1000. Long keeps 30 days (2,592,000,000 ms) from overflowing Int.
     */
    private const val MS_PAR_JOUR: Long = 86_400_000L

    /**
     * @param premiereUtilisation  date de première utilisation (epoch ms), `null` si inconnue.
     * @param derniereInvitation   date de la dernière invitation (epoch ms), `null` si jamais.
     * @param refuseDefinitivement `true` si l'utilisateur a choisi "Ne plus demander".
     * @param maintenant           instant courant (epoch ms).
     */
    fun doitInviter(
        premiereUtilisation: Long?,
        derniereInvitation: Long?,
        refuseDefinitivement: Boolean,
        maintenant: Long,
    ): Boolean {
        if (refuseDefinitivement) return false
        // An unknown first-use date blocks the prompt instead of counting as old enough.
        val pre = premiereUtilisation ?: return false
        // A clock set earlier than the first use gives a negative gap and also returns false.
        if (maintenant - pre < ANCIENNETE_MINIMALE_JOURS * MS_PAR_JOUR) return false
        val dernier = derniereInvitation ?: return true
        // Inclusive: exactly 30 days after the last prompt already qualifies.
        return (maintenant - dernier) >= INTERVALLE_JOURS * MS_PAR_JOUR
    }
}
