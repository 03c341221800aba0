/*
 * Lists the three possible game outcomes: victory, defeat or draw.
 */
package net.syveria.chris.zenvinex.ui.components

enum class GameResult {
    VICTORY, DEFEAT, DRAW
}
