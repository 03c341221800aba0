/*
 * A closed set of three states: still loading, no duel, or a found Game carried along.
 */
package net.syveria.chris.zenvinex.ui.screens

import net.syveria.chris.zenvinex.network.models.Game

internal sealed class ActiveDuelCheck {
    data object Loading : ActiveDuelCheck()

    data object NoDuel : ActiveDuelCheck()

    data class Found(
        val game: Game,
    ) : ActiveDuelCheck()
}
