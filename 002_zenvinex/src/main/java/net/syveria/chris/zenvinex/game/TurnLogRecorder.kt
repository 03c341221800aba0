/*
 * Collects the rolls of a turn until a move is made, then stores them with that move as a numbered
 * turn in a log that can be written as JSON. Call onRoll for each roll and onMove to close the
 * turn. Call reset to start a new log.
 */
package net.syveria.chris.zenvinex.game

import kotlinx.serialization.json.Json

class TurnLogRecorder {
    private val log = GameTurnLog()
    private var currentRolls = mutableListOf<RollEntry>()
    private var turnNumber = 0

    fun onRoll(dice: IntArray, kept: BooleanArray) {
        currentRolls.add(RollEntry(dice.toList(), kept.toList()))
    }

    fun onMove(row: Int, col: Int, score: Int) {
        // The counter is raised before use, so the first move is numbered 1.
        turnNumber++
        log.turns.add(
            TurnEntry(
                t = turnNumber,
                r = currentRolls.toList(),
                m = MoveEntry(row, col, score)
            )
        )
        // The entry holds its own copy of the rolls, so clearing here only empties the list for
        // the next turn.
        currentRolls.clear()
    }

    fun toJson(): String = Json.encodeToString(GameTurnLog.serializer(), log)

    fun reset() {
        log.turns.clear()
        currentRolls.clear()
        turnNumber = 0
    }
}
