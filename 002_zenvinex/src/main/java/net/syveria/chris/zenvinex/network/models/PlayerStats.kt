/*
 * Holds one player's statistics as a serializable record of ratings, win and loss tallies,
 * streaks, scoring-combination counts and per-mode game counts.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

/**
 * Only playerId and username have no default, so decoding needs just those two; any other missing
 * field becomes 1500 for eloRating, 0 for counts and ratings, or null for rank.
 */
@Serializable
data class PlayerStats(
    val playerId: String,
    val username: String,
    val eloRating: Int = 1500,
    val eloZenvinex: Int = 0,
    val eloClassic: Int = 0,
    val eloAllerretour: Int = 0,
    val gamesPlayed: Int = 0,
    val gamesWon: Int = 0,
    val gamesLost: Int = 0,
    val gamesDraw: Int = 0,
    val winStreak: Int = 0,
    val bestWinStreak: Int = 0,
    val rank: Int? = null,
    val bonusCount: Int = 0,
    val brelanCount: Int = 0,
    val fullCount: Int = 0,
    val suiteCount: Int = 0,
    val carreCount: Int = 0,
    val moins8Count: Int = 0,
    val yamsCount: Int = 0,
    val columnsPlayed: Int = 0,
    val soloGames: Int = 0,
    val botGames: Int = 0,
    val friendsGames: Int = 0,
    val duelGames: Int = 0
)
