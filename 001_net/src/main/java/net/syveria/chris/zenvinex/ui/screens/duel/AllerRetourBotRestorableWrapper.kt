/*
 * Optional capability for a bot wrapper to reload flat score and played-cell arrays;
 * AllerRetourDuelEngine.restoreBotState reaches it by a safe cast.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

internal interface AllerRetourBotRestorableWrapper {
    fun restoreBotState(scores: IntArray, jouee: BooleanArray)
}
