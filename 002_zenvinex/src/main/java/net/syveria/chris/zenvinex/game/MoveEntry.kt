/*
 * Serializable record of three integers, stored under the short property names r, c and s.
 */
package net.syveria.chris.zenvinex.game

import kotlinx.serialization.Serializable

@Serializable
data class MoveEntry(val r: Int, val c: Int, val s: Int)
