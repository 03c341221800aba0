package net.syveria.chris.zenvinex.database.models

import kotlinx.serialization.Serializable

/**
 * Enum pour les modes de sauvegarde de partie
 */
@Serializable
enum class SavedGameMode {
    SOLO,      // Partie solo
    BOT,       // Partie solo contre bot
    MULTI,     // Partie multijoueur
    ;

    // Rang du mode : solo < bot < multi
    val priority: Int
        get() =
            when (this) {
                // Ranks are set explicitly rather than taken from ordinal, so reordering the
                // entries leaves them unchanged.
                SOLO -> 1
                BOT -> 2
                MULTI -> 3
            }
}
