package net.syveria.chris.zenvinex.ui.components

/**
 * Estado de la animación de tirada de dados
 */
data class DiceRollAnimationState(
    val isRolling: Boolean = false,
    val diceToAnimate: BooleanArray = BooleanArray(5) { true }
) {
    /**
     * Determina si un dado específico debe animarse
     */
    fun shouldAnimate(diceIndex: Int): Boolean {
        // Indices outside diceToAnimate give null, so they never animate rather than throwing.
        return isRolling && (diceToAnimate.getOrNull(diceIndex) == true)
    }
}
