/*
 * Mutable move-search result; row and col stay -1 until set.
 */
package net.syveria.chris.zenvinex.game

data class BestMove(
    var row: Int = -1,
    var col: Int = -1,
    var score: Int = 0,
    var strategicScore: Int = Int.MIN_VALUE
)
