/*
 * Lists the kinds of remarkable score; only MOINS_8 and YAMS set isExceptional, and the others
 * default to false.
 */
package net.syveria.chris.zenvinex.ui.components

/** Types of remarkable scores. */
enum class RemarkableScoreType(val isExceptional: Boolean = false) {
    BONUS,
    BRELAN,
    FULL,
    SUITE,
    CARRE,
    MOINS_8(isExceptional = true),
    YAMS(isExceptional = true)
}
