package net.syveria.chris.zenvinex.database.models

/**
 * Catégories de score pour un entraînement.
 *
 * Chaque catégorie a une couleur associée pour l'affichage:
 * - NOIR: Score excellent
 * - ROUGE: Score très bon
 * - BLEU: Score bon
 * - VERT: Score moyen
 * - JAUNE: Score passable
 * - BLANC: Score faible
 *
 * @param color Code couleur hexadécimal pour l'affichage (ex: "#000000" pour noir)
 * @param minScore Score minimum de la catégorie
 */
enum class ScoreCategory(val color: String, val minScore: Int) {
    /**
     * Score excellent.
     * Couleur noire (#000000).
     */
    NOIR("#000000", 0),

    /**
     * Score très bon.
     * Couleur rouge (#FF0000).
     */
    ROUGE("#FF0000", 0),

    /**
     * Score bon.
     * Couleur bleue (#0000FF).
     */
    BLEU("#0000FF", 0),

    /**
     * Score moyen.
     * Couleur verte (#00FF00).
     */
    VERT("#00FF00", 0),

    /**
     * Score passable.
     * Couleur jaune (#FFFF00).
     */
    JAUNE("#FFFF00", 0),

    /**
     * Score faible.
     * Couleur blanche (#FFFFFF).
     */
    BLANC("#FFFFFF", 0);

    companion object {
        /**
         * Seuils de score par catégorie pour chaque mode de jeu.
         *
         * Structure: [NOIR, ROUGE, BLEU, VERT, JAUNE] (scores décroissants),
         * en dessous du dernier seuil la catégorie est BLANC.
         */

        // Mode ZENVINEX
        private val THRESHOLDS_ZENVINEX = listOf(
            2000,  // NOIR: ≥2000
            1800,  // ROUGE: ≥1800
            1600,  // BLEU: ≥1600
            1450,  // VERT: ≥1450
            1300   // JAUNE: ≥1300
        )

        // Mode CLASSIC
        private val THRESHOLDS_CLASSIC = listOf(
            540,   // NOIR: ≥540
            480,   // ROUGE: ≥480
            420,   // BLEU: ≥420
            360,   // VERT: ≥360
            300    // JAUNE: ≥300
        )

        // Mode ALLER_RETOUR
        private val THRESHOLDS_ALLER_RETOUR = listOf(
            1350,  // NOIR: ≥1350
            1200,  // ROUGE: ≥1200
            1050,  // BLEU: ≥1050
            950,   // VERT: ≥950
            800    // JAUNE: ≥800
        )

        /**
         * Détermine la catégorie de score en fonction du score total ET du mode de jeu.
         *
         * @param score Score total
         * @param mode Mode de jeu (ZENVINEX, CLASSIC, ALLER_RETOUR)
         * @return Catégorie de score appropriée
         */
        fun fromScore(score: Int, mode: net.syveria.chris.zenvinex.database.models.GameMode): ScoreCategory {
            // This when is an expression, so it must cover every game mode. A new mode needs its
            // own list of five descending thresholds.
            val thresholds = when (mode) {
                net.syveria.chris.zenvinex.database.models.GameMode.ZENVINEX -> THRESHOLDS_ZENVINEX
                net.syveria.chris.zenvinex.database.models.GameMode.CLASSIC -> THRESHOLDS_CLASSIC
                net.syveria.chris.zenvinex.database.models.GameMode.ALLER_RETOUR -> THRESHOLDS_ALLER_RETOUR
            }

            // Checks run from the highest threshold down and the first match wins. Each list must
            // stay in decreasing order, or lower categories become unreachable. For example, in
            // CLASSIC a score of 450 fails 540 and 480 but passes 420, giving BLEU, while 299
            // falls through to BLANC.
            return when {
                score >= thresholds[0] -> NOIR
                score >= thresholds[1] -> ROUGE
                score >= thresholds[2] -> BLEU
                score >= thresholds[3] -> VERT
                score >= thresholds[4] -> JAUNE
                else -> BLANC
            }
        }

        /**
         * Calcule les XP selon les valeurs spécifiques par mode de jeu.
         *
         * Valeurs XP par catégorie (BLANC → NOIR):
         * - ZENVINEX: [5, 10, 20, 40, 80, 160]
         * - CLASSIC: [1, 2, 4, 8, 16, 32]
         * - ALLER_RETOUR: [2, 4, 8, 16, 32, 64]
         *
         * @param blanc Nombre de paliers en catégorie BLANC
         * @param jaune Nombre de paliers en catégorie JAUNE
         * @param vert Nombre de paliers en catégorie VERT
         * @param bleu Nombre de paliers en catégorie BLEU
         * @param rouge Nombre de paliers en catégorie ROUGE
         * @param noir Nombre de paliers en catégorie NOIR
         * @param mode Mode de jeu
         * @return Total des XP gagnés
         */
        fun calculateXP(
            blanc: Int,
            jaune: Int,
            vert: Int,
            bleu: Int,
            rouge: Int,
            noir: Int,
            mode: net.syveria.chris.zenvinex.database.models.GameMode
        ): Int {
            // Sélectionner les XP de base selon le mode
            val xpBase = when (mode) {
                // Each list runs from BLANC to NOIR, the reverse of the threshold lists, and each
                // value doubles the one before it.
                net.syveria.chris.zenvinex.database.models.GameMode.ZENVINEX -> listOf(5, 10, 20, 40, 80, 160)
                net.syveria.chris.zenvinex.database.models.GameMode.CLASSIC -> listOf(1, 2, 4, 8, 16, 32)
                net.syveria.chris.zenvinex.database.models.GameMode.ALLER_RETOUR -> listOf(2, 4, 8, 16, 32, 64)
            }

            // Calculer le total
            var totalXp = 0
            // Counts are multiplied as given, so negative counts lower the total and large ones
            // overflow Int silently. For example, in ZENVINEX 2 JAUNE and 1 NOIR give 2 × 10 + 1 ×
            // 160 = 180.
            totalXp += blanc * xpBase[0]   // BLANC
            totalXp += jaune * xpBase[1]   // JAUNE
            totalXp += vert * xpBase[2]    // VERT
            totalXp += bleu * xpBase[3]    // BLEU
            totalXp += rouge * xpBase[4]   // ROUGE
            totalXp += noir * xpBase[5]    // NOIR

            return totalXp
        }

    }
}
