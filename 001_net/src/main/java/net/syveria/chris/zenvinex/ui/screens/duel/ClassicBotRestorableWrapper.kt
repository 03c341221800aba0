/*
 * Optional capability for a classic bot wrapper to reload scores and an integer played-cell array.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

internal interface ClassicBotRestorableWrapper {
    fun restoreBotState(scores: IntArray, jouee: IntArray)
}
