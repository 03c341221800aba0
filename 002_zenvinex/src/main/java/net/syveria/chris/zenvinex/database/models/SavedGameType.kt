/*
 * Lists the kinds of game a saved session can record.
 */
package net.syveria.chris.zenvinex.database.models

import kotlinx.serialization.Serializable

@Serializable
enum class SavedGameType {
    ZENVINEX,
    CLASSIC,
    ALLER_RETOUR
}
