/*
 * Maps a bot level to a display colour, a name and an error rate, clamping the level into each
 * table's range first, so level 9 gives Bot5 and 0.0.
 */
package net.syveria.chris.zenvinex.game

object BotConfig {
    val backgroundColors = listOf(
        0xFFE8EA43,
        0xFF24CB24,
        0xFF2C2CE4,
        0xFFE92222,
        0xFF333333,
    )

    val names = listOf("Bot1", "Bot2", "Bot3", "Bot4", "Bot5")

    /**
     * Error rate falls as level rises, from 0.45 at level 0 to 0.0 at level 4.
     */
    private val SKILL_ERROR_RATES = doubleArrayOf(0.45, 0.25, 0.12, 0.04, 0.0)

    fun getBackgroundColor(level: Int): Long {
        val clamped = level.coerceIn(0, backgroundColors.size - 1)
        return backgroundColors.getOrElse(clamped) { backgroundColors[2] }
    }

    fun getBotName(level: Int): String {
        val clamped = level.coerceIn(0, names.size - 1)
        return names.getOrElse(clamped) { names[2] }
    }

    fun getSkillErrorRate(level: Int): Double {
        val clamped = level.coerceIn(0, SKILL_ERROR_RATES.size - 1)
        return SKILL_ERROR_RATES.getOrElse(clamped) { 0.0 }
    }
}
