/*
 * Describes a score celebration; by default it is hidden, of type BONUS, with score 0 and no
 * column or player name.
 */
package net.syveria.chris.zenvinex.ui.screens

import net.syveria.chris.zenvinex.ui.components.RemarkableScoreType

data class CelebrationState(
    val isVisible: Boolean = false,
    val type: RemarkableScoreType = RemarkableScoreType.BONUS,
    val score: Int = 0,
    val columnName: String? = null,
    val playerName: String? = null
)
