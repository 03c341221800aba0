package net.syveria.chris.zenvinex.ui.components

import com.russhwolf.settings.Settings
import kotlin.time.Clock

/**
 * Persistance de l'invitation à noter : timestamp de 1re utilisation,
 * timestamp de dernière invitation et indicateur « refus définitif ».
 */
class ReviewPromptStore(
    private val settings: Settings = Settings()
) {

    /**
     * Enregistre la 1re utilisation si elle n'est pas déjà connue et retourne le
     * timestamp faisant foi (idempotent).
     */
    fun marquerPremiereUtilisation(maintenant: Long = Clock.System.now().toEpochMilliseconds()): Long {
        // A stored value always wins, so later calls never move the first-use date and the passed
        // time is ignored.
        settings.getLongOrNull(CLE_PREMIERE_UTILISATION)?.let { return it }
        settings.putLong(CLE_PREMIERE_UTILISATION, maintenant)
        return maintenant
    }

    /**
     * Null until marquerPremiereUtilisation has run once.
     */
    fun premiereUtilisation(): Long? = settings.getLongOrNull(CLE_PREMIERE_UTILISATION)

    /**
     * Null until enregistrerInvitation is first called.
     */
    fun derniereInvitation(): Long? = settings.getLongOrNull(CLE_DERNIERE_INVITATION)

    /**
     * A missing key reads as false, so invitations stay allowed until nePlusInviter.
     */
    fun refuseDefinitivement(): Boolean = settings.getBoolean(CLE_REFUS_DEFINITIF, false)

    /** Marque qu'une invitation vient d'être montrée. */
    fun enregistrerInvitation(maintenant: Long = Clock.System.now().toEpochMilliseconds()) {
        settings.putLong(CLE_DERNIERE_INVITATION, maintenant)
    }

    /** Mémorise le refus définitif. */
    fun nePlusInviter() {
        settings.putBoolean(CLE_REFUS_DEFINITIF, true)
    }

    /** Évaluation de la politique avec les valeurs persistées courantes. */
    fun doitInviter(maintenant: Long = Clock.System.now().toEpochMilliseconds()): Boolean =
        ReviewPromptPolicy.doitInviter(
            premiereUtilisation = premiereUtilisation(),
            derniereInvitation = derniereInvitation(),
            refuseDefinitivement = refuseDefinitivement(),
            maintenant = maintenant
        )

    companion object {
        // These keys address persisted data; renaming one drops what earlier runs stored.
        private const val CLE_PREMIERE_UTILISATION = "review_prompt_first_seen"
        private const val CLE_DERNIERE_INVITATION = "review_prompt_last_shown"
        private const val CLE_REFUS_DEFINITIF = "review_prompt_opted_out"
    }
}
