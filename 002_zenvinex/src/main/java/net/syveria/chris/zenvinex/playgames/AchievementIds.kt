package net.syveria.chris.zenvinex.playgames

/**
 * Identifiants des achievements Google Play Games Services.
 */
object AchievementIds {

    // ── ACHIEVEMENTS ZENVINEX (7) ──────────────────────────────────────────

    /** Terminer n'importe quelle partie ZenviNex. */
    const val ZENVINEX_1_GAME = "CgkI2dP5tb0VEAIQAQ"

    /** Terminer 10 parties ZenviNex. */
    const val ZENVINEX_10_GAMES = "CgkI2dP5tb0VEAIQAg"

    /** Terminer 50 parties ZenviNex. */
    const val ZENVINEX_50_GAMES = "CgkI2dP5tb0VEAIQAw"

    /** Terminer 100 parties ZenviNex. */
    const val ZENVINEX_100_GAMES = "CgkI2dP5tb0VEAIQBA"

    /** Score ≥ 2000 sur une partie ZenviNex. */
    const val ZENVINEX_GOUROU = "CgkI2dP5tb0VEAIQBQ"

    /** Obtenir un bonus sur ≥ 5 colonnes différentes dans une partie ZenviNex. */
    const val ZENVINEX_5_BONUS = "CgkI2dP5tb0VEAIQBg"

    /** Sur une partie ZenviNex : ≥ 3 colonnes avec moins8 > 60 ET ≥ 3 avec yams > 70. */
    const val ZENVINEX_3ET3 = "CgkI2dP5tb0VEAIQBw"

    // ── ACHIEVEMENTS CLASSIC (7) ─────────────────────────────────────────

    /** Terminer n'importe quelle partie Classic. */
    const val CLASSIC_1_GAME = "CgkI2dP5tb0VEAIQCA"

    /** Terminer 10 parties Classic. */
    const val CLASSIC_10_GAMES = "CgkI2dP5tb0VEAIQCQ"

    /** Terminer 50 parties Classic. */
    const val CLASSIC_50_GAMES = "CgkI2dP5tb0VEAIQCg"

    /** Terminer 100 parties Classic. */
    const val CLASSIC_100_GAMES = "CgkI2dP5tb0VEAIQCw"

    /** Terminer une partie Classic avec au moins une colonne. */
    const val CLASSIC_MULTI_DEBUTANT = "CgkI2dP5tb0VEAIQDA"

    /** Sur une partie Classic : moins8 > 60 ET yams > 70 dans la première colonne. */
    const val CLASSIC_MOINS8_ET_YAMS = "CgkI2dP5tb0VEAIQDQ"

    /** Colonne remplie à 100% dans une partie Classic (14 cellules non nulles). */
    const val CLASSIC_PARFAIT = "CgkI2dP5tb0VEAIQDg"

    // ── ACHIEVEMENTS ALLER-RETOUR (6) ────────────────────────────────────

    /** Terminer n'importe quelle partie Aller-retour. */
    const val ALLER_RETOUR_1_GAME = "CgkI2dP5tb0VEAIQDw"

    /** Terminer 10 parties Aller-retour. */
    const val ALLER_RETOUR_10_GAMES = "CgkI2dP5tb0VEAIQEA"

    /** Terminer 50 parties Aller-retour. */
    const val ALLER_RETOUR_50_GAMES = "CgkI2dP5tb0VEAIQEQ"

    /** Terminer 100 parties Aller-retour. */
    const val ALLER_RETOUR_100_GAMES = "CgkI2dP5tb0VEAIQEg"

    /** Dans une partie Aller-retour : obtenir un bonus sur les 2 colonnes DÉS et MON. */
    const val ALLER_RETOUR_2_BONUS = "CgkI2dP5tb0VEAIQEw"

    /** Dans une partie Aller-retour : yams > 70 dans les 2 colonnes DÉS et MON. */
    const val ALLER_RETOUR_2_YAMS = "CgkI2dP5tb0VEAIQFA"

    // ── ACHIEVEMENTS DUEL EN LIGNE (8) ────────────────────────────────────

    /** Terminer une partie de duel en ligne. */
    const val DUEL_COMBATTANT = "CgkI2dP5tb0VEAIQFQ"

    /** Remporter des duels (incrémental). */
    const val DUEL_CHAMPION = "CgkI2dP5tb0VEAIQFg"

    /** Remporter son premier duel en ligne. */
    const val DUEL_PREMIER_SANG = "CgkI2dP5tb0VEAIQFw"

    /** Gagner un duel avec un écart d'au moins 100 points. */
    const val DUEL_SANS_PITIE = "CgkI2dP5tb0VEAIQGA"

    /** Gagner un duel après avoir été mené pendant la partie. */
    const val DUEL_COMEBACK = "CgkI2dP5tb0VEAIQGQ"

    /** Remporter 5 duels consécutifs sans défaite. */
    const val DUEL_SERIE = "CgkI2dP5tb0VEAIQGg"

    /** Remporter 10 duels consécutifs sans défaite. */
    const val DUEL_INVAINCU = "CgkI2dP5tb0VEAIQGw"

    /** Battre 4 niveaux de bot. */
    const val DUEL_BOTS = "CgkI2dP5tb0VEAIQHA"
}
