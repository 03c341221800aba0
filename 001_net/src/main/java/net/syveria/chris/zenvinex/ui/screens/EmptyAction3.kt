/*
 * Defines a private lambda that takes no arguments and does nothing.
 */
package net.syveria.chris.zenvinex.ui.screens

private val EmptyAction3 = {}
