/*
 * Holds one immutable snapshot of per-game-type statistics: games played, won and lost, scores,
 * streaks, and a count paired with a rate for each combination field and for finished versus
 * unfinished games.
 */
package net.syveria.chris.zenvinex.ui.screens

/**
 * Every field defaults to zero, so GameTypeStats() is the empty state; the class computes nothing
 * itself, so callers must set each rate alongside its count, and copy() yields updated values.
 */
data class GameTypeStats(
    val gamesPlayed: Int                = 0,
    val gamesWon: Int                   = 0,
    val gamesLost: Int                  = 0,
    val winRate: Float                  = 0f,
    val avgScore: Int                   = 0,
    val bestScore: Int                  = 0,
    val worstScore: Int                 = 0,
    val currentStreak: Int              = 0,
    val bestStreak: Int                 = 0,
    val bonusCount: Int                 = 0,
    val bonusRate: Float                = 0f,
    val brelanCount: Int                = 0,
    val brelanRate: Float               = 0f,
    val fullCount: Int                  = 0,
    val fullRate: Float                 = 0f,
    val suiteCount: Int                 = 0,
    val suiteRate: Float                = 0f,
    val carreCount: Int                 = 0,
    val carreRate: Float                = 0f,
    val moins8Count: Int                = 0,
    val moins8Rate: Float               = 0f,
    val yamsCount: Int                  = 0,
    val yamsRate: Float                 = 0f,
    val finishedGames: Int              = 0,
    val unfinishedGames: Int            = 0,
    val finishedRate: Float             = 0f,
    val unfinishedRate: Float           = 0f
)
