package net.syveria.chris.zenvinex.playgames

import net.syveria.chris.zenvinex.network.models.AchievementStatsResponse
import net.syveria.chris.zenvinex.network.models.GameScoreData
import net.syveria.chris.zenvinex.network.models.GameTypeAchievementStats

/**
 * Builds lists of achievement actions from score data or stats. Nothing here applies them.
 */
object AchievementChecker {

    // ── Seuils ───────────────────────────────────────────────────────────
    private const val MOINS8_MIN = 60
    private const val YAMS_MIN = 70
    private const val GOUROU_SCORE = 2000
    private const val ZENVINEX_BONUS_COLUMNS = 5
    private const val ZENVINEX_3ET3_COLUMNS = 3
    private const val ALLER_RETOUR_COLUMNS = 2
    /**
     * Keep this equal to PLAYABLE_ROWS.size (14) so the history check asks for the same number of
     * cells as the live check.
     */
    private const val CLASSIC_PLAYABLE_CELLS = 14

    // Index des lignes jouables d'une colonne (6 et 7 exclues)
    private val PLAYABLE_ROWS = listOf(0, 1, 2, 3, 4, 5, 8, 9, 10, 11, 12, 13, 14, 15)

    // ── ZENVINEX ───────────────────────────────────────────────────────────

    fun checkZenviNexAchievements(scoreData: GameScoreData): List<AchievementAction> {
        val actions = mutableListOf<AchievementAction>()

        // Compteurs : toute partie terminée
        actions += AchievementAction.Increment(AchievementIds.ZENVINEX_1_GAME)
        actions += AchievementAction.Increment(AchievementIds.ZENVINEX_10_GAMES)
        actions += AchievementAction.Increment(AchievementIds.ZENVINEX_50_GAMES)
        actions += AchievementAction.Increment(AchievementIds.ZENVINEX_100_GAMES)

        // Gourou : score ≥ 2000
        if (scoreData.gameScore >= GOUROU_SCORE) {
            actions += AchievementAction.Unlock(AchievementIds.ZENVINEX_GOUROU)
        }

        // 5 Bonus : ≥ 5 colonnes avec bonus > 0
        val bonusColumns = scoreData.columns.count { it.bonus > 0 }
        if (bonusColumns >= ZENVINEX_BONUS_COLUMNS) {
            actions += AchievementAction.Unlock(AchievementIds.ZENVINEX_5_BONUS)
        }

        // 3 et 3 : 3 colonnes moins8 > 60 ET 3 colonnes YAMS > 70
        val moins8Count = scoreData.columns.count { it.moins8 > MOINS8_MIN }
        val yamsCount = scoreData.columns.count { it.yams > YAMS_MIN }
        // The two counts are made separately, so one column may count toward both. Three columns
        // that each pass both limits are enough.
        if (moins8Count >= ZENVINEX_3ET3_COLUMNS && yamsCount >= ZENVINEX_3ET3_COLUMNS) {
            actions += AchievementAction.Unlock(AchievementIds.ZENVINEX_3ET3)
        }

        return actions
    }

    // ── CLASSIC ──────────────────────────────────────────────────────────

    fun checkClassicAchievements(scoreData: GameScoreData): List<AchievementAction> {
        val actions = mutableListOf<AchievementAction>()

        // Compteurs : toute partie terminée
        actions += AchievementAction.Increment(AchievementIds.CLASSIC_1_GAME)
        actions += AchievementAction.Increment(AchievementIds.CLASSIC_10_GAMES)
        actions += AchievementAction.Increment(AchievementIds.CLASSIC_50_GAMES)
        actions += AchievementAction.Increment(AchievementIds.CLASSIC_100_GAMES)

        // Seule la première colonne est examinée
        val col = scoreData.columns.firstOrNull() ?: return actions

        actions += AchievementAction.Unlock(AchievementIds.CLASSIC_MULTI_DEBUTANT)

        if (col.moins8 > MOINS8_MIN && col.yams > YAMS_MIN) {
            actions += AchievementAction.Unlock(AchievementIds.CLASSIC_MOINS8_ET_YAMS)
        }

        // Each of the 14 rows in PLAYABLE_ROWS must score above 0, so a cell scored 0 counts as
        // unfilled and blocks Parfait.
        val allCellsFilled = PLAYABLE_ROWS.all { row -> col.getScore(row) > 0 }
        if (allCellsFilled) {
            actions += AchievementAction.Unlock(AchievementIds.CLASSIC_PARFAIT)
        }

        return actions
    }

    // ── ALLER-RETOUR ─────────────────────────────────────────────────────

    fun checkAllerRetourAchievements(scoreData: GameScoreData): List<AchievementAction> {
        val actions = mutableListOf<AchievementAction>()

        // Compteurs : toute partie terminée
        actions += AchievementAction.Increment(AchievementIds.ALLER_RETOUR_1_GAME)
        actions += AchievementAction.Increment(AchievementIds.ALLER_RETOUR_10_GAMES)
        actions += AchievementAction.Increment(AchievementIds.ALLER_RETOUR_50_GAMES)
        actions += AchievementAction.Increment(AchievementIds.ALLER_RETOUR_100_GAMES)

        // Les colonnes sont identifiées par leur champ type
        val colByType = scoreData.columns.associateBy { it.type }
        val desCol = colByType["DES"]
        val monCol = colByType["MON"]

        // Bonus aller-retour : DÉS et MON les deux avec bonus > 0
        if (desCol != null && monCol != null && desCol.bonus > 0 && monCol.bonus > 0) {
            actions += AchievementAction.Unlock(AchievementIds.ALLER_RETOUR_2_BONUS)
        }

        // Double YAMS : DÉS et MON les deux avec yams > 70
        if (desCol != null && monCol != null && desCol.yams > YAMS_MIN && monCol.yams > YAMS_MIN) {
            actions += AchievementAction.Unlock(AchievementIds.ALLER_RETOUR_2_YAMS)
        }

        return actions
    }

    // ── HISTORIQUE (compteurs + statistiques) ────────────────────────

    /**
     * Calcule les achievements à partir des statistiques agrégées par type de partie.
     * Deux familles d'achievements :
     *
     * 1. COMPTEURS : les paliers 1, 10, 50 et 100 parties reçoivent le nombre de parties
     *    jouées comme nombre d'étapes (SetSteps).
     *
     * 2. STATISTIQUES :
     *    - ZENVINEX : Gourou (meilleur score ≥ 2000), 5 Bonus (≥ 5 col. bonus), 3 et 3 (≥ 3 col. moins8 et yams)
     *    - CLASSIC : Multi-débutant (≥ 1 partie), Moins 8 + YAMS (≥ 1 col. moins8 et yams), Parfait (≥ 14 cellules)
     *    - ALLER_RETOUR : 2 Bonus (≥ 2 col. bonus), 2 YAMS (≥ 2 col. yams)
     */
    fun checkHistoryAchievements(response: AchievementStatsResponse): List<AchievementAction> {
        // Actions from every stats entry are joined in response order. A type that appears twice
        // yields its actions twice.
        val actions = mutableListOf<AchievementAction>()

        for (stats in response.stats) {
            // The type is upper-cased first, so "zenvinex" also matches. Unknown types add nothing.
            actions += when (stats.gameType.uppercase()) {
                "ZENVINEX" -> zenviNexHistory(stats)
                "CLASSIC" -> classicHistory(stats)
                "ALLER_RETOUR" -> allerRetourHistory(stats)
                else -> emptyList()
            }
        }

        return actions
    }

    private fun zenviNexHistory(stats: GameTypeAchievementStats): List<AchievementAction> {
        // Compteurs
        val actions = compteurs(
            stats.gamesPlayed,
            AchievementIds.ZENVINEX_1_GAME, AchievementIds.ZENVINEX_10_GAMES,
            AchievementIds.ZENVINEX_50_GAMES, AchievementIds.ZENVINEX_100_GAMES,
        ).toMutableList()

        // Statistiques (idempotentes)
        if (stats.bestScore >= GOUROU_SCORE) {
            actions += AchievementAction.Unlock(AchievementIds.ZENVINEX_GOUROU)
        }
        if (stats.maxBonusColumns >= ZENVINEX_BONUS_COLUMNS) {
            actions += AchievementAction.Unlock(AchievementIds.ZENVINEX_5_BONUS)
        }
        if (stats.maxMoins8AndYamsColumns >= ZENVINEX_3ET3_COLUMNS) {
            actions += AchievementAction.Unlock(AchievementIds.ZENVINEX_3ET3)
        }

        return actions
    }

    private fun classicHistory(stats: GameTypeAchievementStats): List<AchievementAction> {
        // Compteurs
        val actions = compteurs(
            stats.gamesPlayed,
            AchievementIds.CLASSIC_1_GAME, AchievementIds.CLASSIC_10_GAMES,
            AchievementIds.CLASSIC_50_GAMES, AchievementIds.CLASSIC_100_GAMES,
        ).toMutableList()

        // Statistiques (idempotentes)
        if (stats.gamesPlayed >= 1) {
            actions += AchievementAction.Unlock(AchievementIds.CLASSIC_MULTI_DEBUTANT)
        }
        if (stats.maxMoins8AndYamsColumns >= 1) {
            actions += AchievementAction.Unlock(AchievementIds.CLASSIC_MOINS8_ET_YAMS)
        }
        if (stats.maxFilledCells >= CLASSIC_PLAYABLE_CELLS) {
            actions += AchievementAction.Unlock(AchievementIds.CLASSIC_PARFAIT)
        }

        return actions
    }

    private fun allerRetourHistory(stats: GameTypeAchievementStats): List<AchievementAction> {
        // Compteurs
        val actions = compteurs(
            stats.gamesPlayed,
            AchievementIds.ALLER_RETOUR_1_GAME, AchievementIds.ALLER_RETOUR_10_GAMES,
            AchievementIds.ALLER_RETOUR_50_GAMES, AchievementIds.ALLER_RETOUR_100_GAMES,
        ).toMutableList()

        // Statistiques (idempotentes)
        if (stats.maxBonusColumns >= ALLER_RETOUR_COLUMNS) {
            actions += AchievementAction.Unlock(AchievementIds.ALLER_RETOUR_2_BONUS)
        }
        if (stats.maxYamsColumns >= ALLER_RETOUR_COLUMNS) {
            actions += AchievementAction.Unlock(AchievementIds.ALLER_RETOUR_2_YAMS)
        }

        return actions
    }

    /** Convertit une liste d'IDs d'achievements-compteurs en SetSteps(gamesPlayed). */
    private fun compteurs(gamesPlayed: Int, vararg ids: String): List<AchievementAction> {
        // With no games played, no steps are sent. Otherwise every tier gets the same count: 12
        // games gives SetSteps(id, 12) for the 1, 10, 50 and 100 tiers.
        if (gamesPlayed <= 0) return emptyList()
        return ids.map { AchievementAction.SetSteps(it, gamesPlayed) }
    }

    // ── DUEL EN LIGNE ────────────────────────────────────────────────

    fun checkDuelAchievements(result: DuelResult, stats: DuelStats): List<AchievementAction> {
        val actions = mutableListOf<AchievementAction>()

        // Combattant : toute partie terminée
        actions += AchievementAction.Increment(AchievementIds.DUEL_COMBATTANT)

        if (result.isVictory) {
            // Champion : victoire incrémentale
            actions += AchievementAction.Increment(AchievementIds.DUEL_CHAMPION)

            // Premier Sang : première victoire
            if (stats.totalWins == 1) {
                actions += AchievementAction.Unlock(AchievementIds.DUEL_PREMIER_SANG)
            }

            // Sans Pitié : victoire avec écart ≥ 100 points
            if (result.scoreDifference >= 100) {
                actions += AchievementAction.Unlock(AchievementIds.DUEL_SANS_PITIE)
            }

            // Retour en Force : victoire après avoir été mené
            if (result.wasLosingDuringGame) {
                actions += AchievementAction.Unlock(AchievementIds.DUEL_COMEBACK)
            }

            // Série de 5 victoires consécutives
            if (stats.currentWinStreak >= 5) {
                actions += AchievementAction.Unlock(AchievementIds.DUEL_SERIE)
            }

            // 10 victoires consécutives sans défaite
            if (stats.currentWinStreak >= 10) {
                actions += AchievementAction.Unlock(AchievementIds.DUEL_INVAINCU)
            }
        }

        // Bots : 4 niveaux vaincus
        if (stats.beatenBotLevels.size >= 4) {
            actions += AchievementAction.Unlock(AchievementIds.DUEL_BOTS)
        }

        return actions
    }
}
