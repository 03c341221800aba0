package net.syveria.chris.zenvinex.ui

import androidx.compose.runtime.MutableState
import com.russhwolf.settings.Settings
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.cachedThenFresh
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.Player
import net.syveria.chris.zenvinex.network.models.PlayerLevels
import net.syveria.chris.zenvinex.network.models.PlayerSettings
import net.syveria.chris.zenvinex.platform.Platform

/**
 * Charge les réglages partagés (niveaux de duel, face du dé, difficulté bot,
 * langue) une fois qu'un joueur est authentifié : niveaux depuis le cache puis le réseau,
 * préférences joueur + langue fournie par le serveur.
 * Sans joueur ou sans dépendances, remet les valeurs par défaut. Si les préférences
 * sont indisponibles, les valeurs actuelles sont conservées.
 */
internal suspend fun loadStartupSettings(
    deps: AppDependencies?,
    currentPlayer: MutableState<Player?>,
    playerLevels: MutableState<PlayerLevels?>,
    selectedDiceColor: MutableState<String?>,
    automaticColor: MutableState<Boolean>,
    botDifficultyIndex: MutableState<Int>,
    langVersion: MutableState<Int>,
) {
    // Without a player or dependencies, the state is reset to defaults and nothing is read from
    // cache or network. Bot index 2 matches the fallback used for unknown difficulty labels below.
    if (currentPlayerValue(currentPlayer) == null || deps == null) {
        setPlayerLevels(playerLevels, null)
        setBotDifficultyIndex(botDifficultyIndex, 2)
        setSelectedDiceColor(selectedDiceColor, null)
        setAutomaticColor(automaticColor, true)
        return
    }
    // 2) Niveaux de duel : cache-then-fresh — le cache s'affiche d'emblée, le réseau rafraîchit
    cachedThenFresh(
        cached = { deps.apiCacheManager.getLevels() },
        fetch = { deps.apiClient.getPlayerLevels() },
        save = { deps.apiCacheManager.putLevels(it) }
    ).collect { if (it != null) setPlayerLevels(playerLevels, it) }
    // 3) Préférences joueur : face du dé + difficulté bot + synchronisation de la langue
    when (val s = deps.apiClient.getSettings()) {
        is ApiResult.Success -> {
            val st = s.data
            setSelectedDiceColor(selectedDiceColor, st.selectedDiceColor)
            // Automatic colour is on exactly when the server has no chosen dice face, so the two
            // values never disagree.
            setAutomaticColor(automaticColor, st.selectedDiceColor == null)
            // Matching ignores case, and French and English labels map to the same index from 0 to
            // 4. Any other label gives 2; for example "hard" gives 3 and "expert" gives 2.
            setBotDifficultyIndex(botDifficultyIndex, botDifficultyIndexOf(st.botDifficulty))
            // 4) Langue : celle du serveur n'est appliquée que si aucune langue n'est
            //    encore enregistrée localement ; elle est alors enregistrée, appliquée,
            //    et le compteur de version de langue est incrémenté.
            val settings = Settings()
            // A language already stored locally always wins. Once the server value is stored here,
            // later calls skip this block.
            if (st.language != null && settings.getStringOrNull("app_language") == null) {
                settings.putString("app_language", st.language)
                Platform.setAppLocale(st.language)
                // The increment tells anything reading langVersion that the locale changed.
                setLangVersion(langVersion, langVersionValue(langVersion) + 1)
            }
        }
        is ApiResult.Error -> { /* Préférences indisponibles — valeurs actuelles conservées */ }
    }
}

/** The bot level index (0 to 4) of a server difficulty label; the profile screen reads it the same way. */
internal fun botDifficultyIndexOf(label: String): Int = when (label.uppercase()) {
    "DEBUTANT", "EASY" -> 0
    "NORMAL", "MEDIUM" -> 1
    "CONFIRME" -> 2
    "DIFFICILE", "HARD" -> 3
    "IMPOSSIBLE" -> 4
    else -> 2
}
