/*
 * Kotlinx-serializable record holding eight integer counters, covering columns played, bonuses and
 * six named figures.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails unless every counter is present.
 */
@Serializable
data class FigureStats(
    val columnsPlayed: Int,
    val bonusCount: Int,
    val brelanCount: Int,
    val fullCount: Int,
    val suiteCount: Int,
    val carreCount: Int,
    val moins8Count: Int,
    val yamsCount: Int
)
