/*
 * Caches API responses as JSON strings in key-value settings, with every key prefixed by "cache_".
 * The generic get and put methods hold the logic, and the typed wrappers only fix a key and a
 * serializer. A read that cannot be decoded removes its entry and returns null.
 * clearPersonalCaches removes a fixed set of keys plus the subscription keys.
 */
package net.syveria.chris.zenvinex.network

import com.russhwolf.settings.Settings
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import net.syveria.chris.zenvinex.network.models.DetailedStatsResponse
import net.syveria.chris.zenvinex.network.models.Player
import net.syveria.chris.zenvinex.network.models.PlayerLevels
import net.syveria.chris.zenvinex.network.models.PlayerStats
import net.syveria.chris.zenvinex.network.models.ScoreLeaderboardEntry

class ApiCacheManager(private val settings: Settings = Settings()) {

    private val json = Json {
        ignoreUnknownKeys = true
        // Unknown keys are ignored, so entries written by a differently shaped model still decode
        // as long as the fields they need are present.
        isLenient = true
    }

    // --- Generic helpers ---

    fun <T> get(key: String, serializer: KSerializer<T>): T? {
        val raw = settings.getStringOrNull("cache_" + key) ?: return null
        return try {
            json.decodeFromString(serializer, raw)
        } catch (_: Exception) {
            // Removing the undecodable entry means later reads return null at once instead of
            // failing again.
            settings.remove("cache_" + key)
            null
        }
    }

    fun <T> put(key: String, value: T, serializer: KSerializer<T>) {
        try {
            settings.putString("cache_" + key, json.encodeToString(serializer, value))
        } catch (_: Exception) {
            // If encoding fails, the entry is removed, so a later get returns null rather than the
            // previously stored value.
            settings.remove("cache_" + key)
        }
    }

    fun getProfile(): Player? = get("profile", Player.serializer())
    fun putProfile(v: Player) = put("profile", v, Player.serializer())

    fun getLevels(): PlayerLevels? = get("levels", PlayerLevels.serializer())
    fun putLevels(v: PlayerLevels) = put("levels", v, PlayerLevels.serializer())

    fun getDetailedStats(): DetailedStatsResponse? = get("detailed_stats", DetailedStatsResponse.serializer())
    fun putDetailedStats(v: DetailedStatsResponse) = put("detailed_stats", v, DetailedStatsResponse.serializer())

    fun getEloLeaderboard(): List<PlayerStats>? = get("elo_leaderboard", PlayerStatsListSerializer)
    fun putEloLeaderboard(v: List<PlayerStats>) = put("elo_leaderboard", v, PlayerStatsListSerializer)

    /**
     * Keys combine mode and tab, so mode "classic" with tab "global" is stored under
     * "cache_scores_classic_global".
     */
    fun getScoreLeaderboard(mode: String, tab: String): List<ScoreLeaderboardEntry>? =
        get("scores_${mode}_${tab}", ScoreLeaderboardEntryListSerializer)
    fun putScoreLeaderboard(mode: String, tab: String, v: List<ScoreLeaderboardEntry>) =
        put("scores_${mode}_$tab", v, ScoreLeaderboardEntryListSerializer)

    fun clearPersonalCaches() {
        // Only the score keys for modes zenvinex, classic and aller_retour with tabs global,
        // personal and friends are listed here, so any other mode or tab combination stays cached.
        listOf(
            "profile", "levels", "detailed_stats",
            "elo_leaderboard",
            "scores_zenvinex_global", "scores_zenvinex_personal", "scores_zenvinex_friends",
            "scores_classic_global", "scores_classic_personal", "scores_classic_friends",
            "scores_aller_retour_global", "scores_aller_retour_personal", "scores_aller_retour_friends"
        ).forEach { settings.remove("cache_" + it) }
        // These keys are removed exactly as SubscriptionCacheKeys gives them, without the "cache_"
        // prefix.
        SubscriptionCacheKeys.ALL.forEach { settings.remove(it) }
    }
}
