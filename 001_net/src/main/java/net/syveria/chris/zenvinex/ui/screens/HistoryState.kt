/*
 * Models the history screen's load outcome: still loading, the fetched games, or an error message.
 */
package net.syveria.chris.zenvinex.ui.screens

import net.syveria.chris.zenvinex.network.models.Game

sealed class HistoryState {
    data object Loading : HistoryState()
    data class Success(val games: List<Game>) : HistoryState()
    data class Error(val message: String) : HistoryState()
}
