package net.syveria.chris.zenvinex.database

import com.russhwolf.settings.Settings
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import net.syveria.chris.zenvinex.database.models.GameMode
import net.syveria.chris.zenvinex.database.models.LocalScore
import net.syveria.chris.zenvinex.database.models.ScoreCategory

/**
 * Gestion du stockage persistant local pour chaque mode de jeu :
 * classement des scores, statistiques, métadonnées, points de dé et partie en cours.
 */
class LocalDatabaseRepository(private val settings: Settings = Settings()) {

    // Instance JSON pour la sérialisation
    private val json = Json {
        // Unknown keys are ignored so stored JSON carrying extra fields still decodes. Default
        // values are always written, so every field is present in storage.
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    /**
     * Récupère le classement des meilleurs scores d'un mode de jeu.
     * Les scores sont triés par total décroissant.
     *
     * @param mode Mode de jeu
     * @param limit Nombre maximum de scores à retourner (par défaut 100)
     * @return Liste des scores, du plus haut au plus bas
     */
    fun getScores(mode: GameMode, limit: Int = 100): List<LocalScore> {
        val key = getScoresKey(mode)
        // A missing key or unreadable JSON both give an empty list rather than an error.
        val jsonString = getScoresString(key) ?: return emptyList()

        return try {
            json.decodeFromString<List<LocalScore>>(jsonString)
                .sortedByDescending { it.total }
                .take(limit)
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Récupère le classement des meilleurs scores d'un mode de jeu.
     * Retourne les 100 meilleurs scores triés par total décroissant.
     *
     * @param mode Mode de jeu
     * @return Liste des scores, du plus haut au plus bas (max 100)
     */
    fun getHighScores(mode: GameMode): List<LocalScore> {
        return getScores(mode, 100)
    }

    /**
     * Récupère le dernier score enregistré pour un mode de jeu.
     * (Le score avec la date la plus récente)
     *
     * @param mode Mode de jeu
     * @return Dernier score ou null si aucun
     */
    fun getLastScore(mode: GameMode): LocalScore? {
        val scores = getAllScores(mode)
        // Only the scores kept by saveScores are searched. A recent score that fell out of the
        // per-mode top list is not returned. Returns null when nothing is stored.
        return scores.maxByOrNull { it.date }
    }

    /**
     * Enregistre une nouvelle partie dans le classement.
     * Appelle automatiquement saveScores pour maintenir la limite du mode.
     *
     * @param mode Mode de jeu
     * @param score Données du score
     * @return ID du score créé
     */
    fun insertScore(mode: GameMode, score: LocalScore): Long {
        // 🔧 Migration always-on : assure que les stats existent avant modification
        ensureMigrated(mode)

        // Migration must run before the new score is stored. Otherwise the next migration would
        // count it and incrementCounters would count it again.
        val allScores = getAllScores(mode).toMutableList()

        // Générer un nouvel ID (max entre ID existant et dernier ID attribué, + 1)
        val lastIdKey = "last_score_id_${mode.name.lowercase()}"
        val newId = maxOf(allScores.maxOfOrNull { it.id } ?: 0L, settings.getLong(lastIdKey, 0L)) + 1L
        settings.putLong(lastIdKey, newId)
        val scoreWithId = score.copy(id = newId)

        // 📊 Incrémenter les stats avant d'ajouter le score
        incrementCounters(mode, scoreWithId.total)

        // Counters are already updated at this point. They keep counting this game even if
        // saveScores trims the score or fails to write it.
        allScores.add(scoreWithId)
        saveScores(mode, allScores)

        return newId
    }

    /**
     * Marque un score comme soumis.
     *
     * @param mode Mode de jeu
     * @param scoreId ID du score à marquer
     */
    fun markScoreAsSubmitted(mode: GameMode, scoreId: Long) {
        val allScores = getAllScores(mode)
        val updatedScores = allScores.map { score ->
            if (score.id == scoreId) score.copy(submittedToPlayGames = true) else score
        }
        saveScores(mode, updatedScores)
    }

    /**
     * Sauvegarde les scores en les limitant au nombre maximal configuré pour chaque mode.
     * Les scores sont triés par total décroissant avant d'être stockés.
     */
    private fun saveScores(gameMode: GameMode, scores: List<LocalScore>) {
        val key = getScoresKey(gameMode) // Utilise scores_classic, scores_zenvinex, scores_aller_retour
        // These are the per-mode caps on stored entries. Anything beyond them is dropped for good.
        val maxScores = when (gameMode) {
            GameMode.ZENVINEX -> 12
            GameMode.ALLER_RETOUR -> 25
            GameMode.CLASSIC -> 40
        }

        // Sorting before take keeps the highest totals. Example: 41 CLASSIC scores keep the top
        // 40.
        val limitedScores = scores
            .sortedByDescending { it.total }
            .take(maxScores)

        try {
            putScoresString(key, json.encodeToString(limitedScores))
        } catch (e: Exception) {
            // En cas d'échec, on réessaie avec les 5 meilleurs scores
            try {
                // The fallback writes only the top five. If this write also throws, the previously
                // stored list stays unchanged.
                putScoresString(key, json.encodeToString(limitedScores.take(5)))
            } catch (e2: Exception) {
                // Impossible de sauvegarder, mais on ne crash pas
            }
        }
    }

    /**
     * Récupère tous les scores d'un mode de jeu (via Settings).
     */
    private fun getAllScores(gameMode: GameMode): List<LocalScore> {
        val key = getScoresKey(gameMode)
        val jsonString = getScoresString(key) ?: return emptyList()

        return try {
            json.decodeFromString<List<LocalScore>>(jsonString)
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Java Preferences (the desktop Settings) holds at most 8192 characters per value, less than a
     * full list of 25 Aller-Retour or 40 Classic scores: the list is written in parts under key,
     * key_1, key_2 ... and read back joined. A list that fits stays a single value.
     */
    private fun putScoresString(key: String, value: String) {
        val parts = mutableListOf<String>()
        var start = 0
        while (start < value.length) {
            var end = minOf(start + 8192, value.length)
            if (end < value.length && value[end - 1].isHighSurrogate()) end-- // keep a pair whole
            parts.add(value.substring(start, end))
            start = end
        }
        parts.forEachIndexed { i, part -> settings.putString(if (i == 0) key else "${key}_$i", part) }
        var i = maxOf(parts.size, 1)
        while (settings.hasKey("${key}_$i")) settings.remove("${key}_${i++}")
    }

    private fun getScoresString(key: String): String? {
        val first = settings.getStringOrNull(key) ?: return null
        return buildString {
            append(first)
            var i = 1
            while (true) append(settings.getStringOrNull("${key}_${i++}") ?: break)
        }
    }

    /**
     * Génère la clé de stockage pour les scores d'un mode donné.
     */
    private fun getScoresKey(gameMode: GameMode): String {
        // Gives keys like "scores_classic". Stats, dice points and the current game use the same
        // lowercase mode name with their own prefixes.
        return "scores_${gameMode.name.lowercase()}"
    }

    // ===== STATISTIQUES AVANCÉES =====

    /**
     * Récupère le nombre total de parties jouées pour un mode.
     */
    fun getGamesCount(mode: GameMode): Int {
        ensureMigrated(mode)
        return getStatsInt(mode, "games_count")
    }

    /**
     * Récupère le score moyen pour un mode.
     * @return Score moyen (0 si aucune partie)
     */
    fun getAverageScore(mode: GameMode): Int {
        ensureMigrated(mode)
        val count = getStatsInt(mode, "games_count")
        if (count == 0) return 0
        val sum = getStatsLong(mode, "total_score_sum")
        // The sum is a Long so it cannot overflow across many games. Integer division truncates,
        // e.g. sum 1000 over 3 games gives 333.
        return (sum / count).toInt()
    }

    /**
     * Récupère le nombre de parties par catégorie de couleur.
     * @return Map avec ScoreCategory comme clé et le nombre de parties comme valeur
     */
    fun getColorCounts(mode: GameMode): Map<ScoreCategory, Int> {
        ensureMigrated(mode)
        return mapOf(
            ScoreCategory.BLANC to getStatsInt(mode, "color_blanc"),
            ScoreCategory.JAUNE to getStatsInt(mode, "color_jaune"),
            ScoreCategory.VERT to getStatsInt(mode, "color_vert"),
            ScoreCategory.BLEU to getStatsInt(mode, "color_bleu"),
            ScoreCategory.ROUGE to getStatsInt(mode, "color_rouge"),
            ScoreCategory.NOIR to getStatsInt(mode, "color_noir")
        )
    }

    /**
     * Calcule le total XP accumulé pour un mode.
     * @return XP total (calculé à partir du nombre de parties par couleur et du mode)
     */
    fun getTotalXP(mode: GameMode): Int {
        val colorCounts = getColorCounts(mode)
        return ScoreCategory.calculateXP(
            colorCounts[ScoreCategory.BLANC] ?: 0,
            colorCounts[ScoreCategory.JAUNE] ?: 0,
            colorCounts[ScoreCategory.VERT] ?: 0,
            colorCounts[ScoreCategory.BLEU] ?: 0,
            colorCounts[ScoreCategory.ROUGE] ?: 0,
            colorCounts[ScoreCategory.NOIR] ?: 0,
            mode
        )
    }

    // ===== Helpers internes pour les statistiques =====

    private fun statsKey(gameMode: GameMode, stat: String): String {
        return "stats_${gameMode.name.lowercase()}_$stat"
    }

    private fun getStatsInt(gameMode: GameMode, stat: String): Int {
        return settings.getInt(statsKey(gameMode, stat), 0)
    }

    private fun setStatsInt(gameMode: GameMode, stat: String, value: Int) {
        settings.putInt(statsKey(gameMode, stat), value)
    }

    private fun getStatsLong(gameMode: GameMode, stat: String): Long {
        // Longs are stored as decimal text. A value that does not parse reads as 0.
        val jsonString = settings.getStringOrNull(statsKey(gameMode, stat)) ?: return 0L
        return jsonString.toLongOrNull() ?: 0L
    }

    private fun setStatsLong(gameMode: GameMode, stat: String, value: Long) {
        settings.putString(statsKey(gameMode, stat), value.toString())
    }

    /**
     * Incrémente les compteurs de statistiques pour un nouveau score.
     * Appelé automatiquement dans insertScore().
     */
    private fun incrementCounters(gameMode: GameMode, score: Int) {
        // Incrémenter le nombre de parties
        setStatsInt(gameMode, "games_count", getStatsInt(gameMode, "games_count") + 1)

        // Ajouter au total des scores
        setStatsLong(gameMode, "total_score_sum", getStatsLong(gameMode, "total_score_sum") + score)

        // Mettre à jour le meilleur score
        val currentBest = getStatsInt(gameMode, "best_score")
        // best_score starts at 0, so a score of zero or less never replaces it.
        if (score > currentBest) {
            setStatsInt(gameMode, "best_score", score)
        }

        // Incrémenter la catégorie de couleur correspondante
        val category = ScoreCategory.fromScore(score, gameMode)
        val colorKey = when (category) {
            ScoreCategory.BLANC -> "color_blanc"
            ScoreCategory.JAUNE -> "color_jaune"
            ScoreCategory.VERT -> "color_vert"
            ScoreCategory.BLEU -> "color_bleu"
            ScoreCategory.ROUGE -> "color_rouge"
            ScoreCategory.NOIR -> "color_noir"
        }
        setStatsInt(gameMode, colorKey, getStatsInt(gameMode, colorKey) + 1)
    }

    /**
     * Migration legacy : garantit l'existence des stats.
     * Calcule les stats à partir des scores existants si la migration n'a pas encore été faite.
     */
    private fun ensureMigrated(gameMode: GameMode) {
        // Migration rebuilds the stats once per mode from the stored scores. The flag is written
        // last, so an interrupted run starts over and overwrites the partial counters.
        if (getStatsInt(gameMode, "migrated") == 1) return
        val allScores = getAllScores(gameMode)
        var count = 0
        var sum = 0L
        // Stored scores are already trimmed to the per-mode cap, so the rebuilt count only covers
        // the games still kept.
        var best = 0
        val colorCounts = mutableMapOf<String, Int>()

        for (score in allScores) {
            count++
            sum += score.total
            if (score.total > best) best = score.total

            val category = ScoreCategory.fromScore(score.total, gameMode)
            val colorKey = when (category) {
                ScoreCategory.BLANC -> "color_blanc"
                ScoreCategory.JAUNE -> "color_jaune"
                ScoreCategory.VERT -> "color_vert"
                ScoreCategory.BLEU -> "color_bleu"
                ScoreCategory.ROUGE -> "color_rouge"
                ScoreCategory.NOIR -> "color_noir"
            }
            colorCounts[colorKey] = (colorCounts[colorKey] ?: 0) + 1
        }

        setStatsInt(gameMode, "games_count", count)
        setStatsLong(gameMode, "total_score_sum", sum)
        setStatsInt(gameMode, "best_score", best)
        // Only categories that occur are written. The others keep whatever value they already
        // hold, 0 if never set.
        colorCounts.forEach { (key, value) ->
            setStatsInt(gameMode, key, value)
        }
        setStatsInt(gameMode, "migrated", 1)
    }

    // ===== METADATA KEY-VALUE =====

    /**
     * Clés de métadonnées pour l'application
     */
    companion object {
        const val META_PLAY_GAMES_FIRST_CONNECT = "play_games_first_connect"
        const val META_PLAY_GAMES_AUTO_LOGIN = "play_games_auto_login"
    }

    /**
     * Récupère une valeur de métadonnée par sa clé.
     *
     * @param key Clé de la métadonnée
     * @return Valeur stockée ou null si inexistante
     */
    fun getMeta(key: String): String? {
        return settings.getStringOrNull(key)
    }

    /**
     * Définit une valeur de métadonnée.
     *
     * @param key Clé de la métadonnée
     * @param value Valeur à stocker
     */
    fun setMeta(key: String, value: String) {
        settings.putString(key, value)
    }

    // ===== DICE POINTS =====

    /**
     * Récupère le nombre actuel de points de dé pour un mode.
     */
    fun getDicePoints(mode: GameMode): Int {
        val key = "dice_points_${mode.name.lowercase()}"
        return settings.getInt(key, 0)
    }

    /**
     * Ajoute des points de dé pour un mode.
     */
    fun addDicePoints(mode: GameMode, points: Int) {
        val key = "dice_points_${mode.name.lowercase()}"
        val current = settings.getInt(key, 0)
        // There is no bound check. A negative value subtracts, and Int overflow wraps around.
        settings.putInt(key, current + points)
    }

    // ===== CURRENT GAME (Reprise de partie interrompue) =====

    /**
     * Récupère la partie en cours pour un mode de jeu donné.
     * @return L'état de la partie sauvegardée ou null si aucune partie en cours
     */
    fun getCurrentGame(mode: GameMode): CurrentGameState? {
        val key = getCurrentGameKey(mode)
        val jsonString = settings.getStringOrNull(key) ?: return null
        return try {
            json.decodeFromString<CurrentGameState>(jsonString)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Sauvegarde l'état actuel de la partie pour permettre une reprise.
     * Écrase tout état précédent pour ce mode de jeu.
     * @param mode Mode de jeu
     * @param state État de la partie à sauvegarder
     */
    fun saveCurrentGame(mode: GameMode, state: CurrentGameState) {
        val key = getCurrentGameKey(mode)
        settings.putString(key, json.encodeToString(CurrentGameState.serializer(), state))
    }

    /**
     * Supprime l'état de la partie en cours pour un mode de jeu.
     * @param mode Mode de jeu
     */
    fun deleteCurrentGame(mode: GameMode) {
        val key = getCurrentGameKey(mode)
        settings.remove(key)
    }

    /**
     * Vérifie si une partie est en cours pour un mode de jeu.
     * @param mode Mode de jeu
     * @return true si une partie sauvegardée existe
     */
    fun hasCurrentGame(mode: GameMode): Boolean {
        // A saved state that fails to decode also counts as no game in progress.
        return getCurrentGame(mode) != null
    }

    /**
     * Génère la clé de stockage pour la partie en cours d'un mode donné.
     */
    private fun getCurrentGameKey(gameMode: GameMode): String {
        return "current_game_${gameMode.name.lowercase()}"
    }

    fun clearAll() {
        // This wipes every key in this Settings, including the metadata and the migrated flags.
        // The next stats read then rebuilds from an empty score list.
        settings.clear()
    }
}
