/*
 * A shared click handler that does nothing, for places that require an action.
 */
package net.syveria.chris.zenvinex.ui.screens

internal object EmptyClick : () -> Unit {
    override fun invoke() {}
}
