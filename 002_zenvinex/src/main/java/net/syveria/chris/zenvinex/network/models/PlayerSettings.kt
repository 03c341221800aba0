/*
 * Groups a player's preference flags and choices into one kotlinx-serializable value. Every
 * property has a default, so both construction and decoding still succeed when fields are omitted.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class PlayerSettings(
    val moveConfirmation: Boolean = true,
    val botDifficulty: String = "MEDIUM",
    val notifyDuelSearch: Boolean = true,
    val notifyGameInvitations: Boolean = true,
    val notifyYourTurn: Boolean = true,
    val useClassicDice: Boolean = false,
    val playgamesAutoConnect: Boolean = true,
    val selectedDiceColor: String? = null,
    val language: String? = null,
    val showAnalysis: Boolean = true
)
