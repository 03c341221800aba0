package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

/**
 * Zbiorowy raport live: online teraz, gry w toku / wstrzymane,
 * kolejka matchmakingu, oczekujące zaproszenia.
 */
@Serializable
data class AdminLiveStats(
    val onlineNow: Int = 0,
    val onlineNames: List<String> = emptyList(),
    val gamesInProgress: Int = 0,
    val gamesPaused: Int = 0,
    val matchmakingQueue: Int = 0,
    val pendingInvitations: Int = 0,
)
