package net.syveria.chris.zenvinex.ui.screens.duel

import androidx.compose.runtime.MutableState

/**
 * Current duel state held by the container.
 */
internal fun <S> currentState(delegate: MutableState<S>): S = delegate.value

/**
 * True while a forfeit is being sent; the forfeit itself closes the sync client.
 */
internal fun isForfeitInFlight(delegate: MutableState<Boolean>): Boolean = delegate.value
