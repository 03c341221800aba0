/*
 * Bot contract: play a turn in a scope; opponent-move recording defaults to nothing.
 */
package net.syveria.chris.zenvinex.game

import kotlinx.coroutines.CoroutineScope

interface BotWrapper {
    fun playTurn(scope: CoroutineScope)
    fun recordOpponentMove(row: Int, col: Int, score: Int) {}
}
