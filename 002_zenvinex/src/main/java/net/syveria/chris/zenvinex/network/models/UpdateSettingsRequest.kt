/*
 * Carries a settings update as a kotlinx.serialization data class whose ten fields are all
 * nullable.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a request can be built with any subset of settings given by
 * name.
 */
@Serializable
data class UpdateSettingsRequest(
    val moveConfirmation: Boolean? = null,
    val botDifficulty: String? = null,
    val notifyDuelSearch: Boolean? = null,
    val notifyGameInvitations: Boolean? = null,
    val notifyYourTurn: Boolean? = null,
    val useClassicDice: Boolean? = null,
    val playgamesAutoConnect: Boolean? = null,
    val selectedDiceColor: String? = null,
    val language: String? = null,
    val showAnalysis: Boolean? = null,
)
