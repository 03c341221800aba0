/*
 * A closed set of admin screen states: Loading, Success carrying an AdminStatsResponse, or Error
 * carrying a message string.
 */
package net.syveria.chris.zenvinex.ui.screens

import net.syveria.chris.zenvinex.network.models.AdminStatsResponse

internal sealed class AdminState {
    data object Loading : AdminState()

    data class Success(
        val stats: AdminStatsResponse,
    ) : AdminState()

    data class Error(
        val message: String,
    ) : AdminState()
}
