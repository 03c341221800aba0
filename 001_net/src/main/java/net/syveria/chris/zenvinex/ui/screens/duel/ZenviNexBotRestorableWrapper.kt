/*
 * Lets a bot wrapper receive a saved grid's scores and played flags.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

internal interface ZenviNexBotRestorableWrapper {
    fun restoreBotState(scores: IntArray, jouee: IntArray)
}
