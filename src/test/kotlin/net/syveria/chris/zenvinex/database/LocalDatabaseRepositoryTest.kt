/*
 * Checks that the per-mode score history keeps only its newest entries up to the cap, while the
 * games count goes on counting every insert.
 */
package net.syveria.chris.zenvinex.database

import com.russhwolf.settings.PreferencesSettings
import java.util.prefs.Preferences
import net.syveria.chris.zenvinex.database.models.GameMode
import net.syveria.chris.zenvinex.database.models.LocalScore
import org.junit.Assert.assertEquals
import org.junit.Test

class LocalDatabaseRepositoryTest {
    /** On the desktop store (Java Preferences) the score history keeps each mode's cap. */
    @Test
    fun scoreHistoryKeepsItsCap() {
        // A node named by nanoTime keeps each run apart from stored preferences, and the finally
        // block removes it.
        val node = Preferences.userRoot().node("zenvinex-test-${System.nanoTime()}")
        try {
            val repository = LocalDatabaseRepository(PreferencesSettings(node))
            for ((mode, cells, cap) in listOf(Triple(GameMode.ALLER_RETOUR, 76, 25), Triple(GameMode.CLASSIC, 20, 40))) {
                repeat(cap + 5) { i ->
                    repository.insertScore(mode, LocalScore(total = 1000 + i, cellScores = List(cells) { 30 + i }, date = "2026-01-01 10:00"))
                }
                val scores = repository.getScores(mode)
                assertEquals(cap, scores.size)
                // With cap 25, i runs 0..29, so the first listed score is the last one inserted,
                // with total 1029.
                assertEquals(1000 + cap + 4, scores.first().total)
                // The count is not capped: for CLASSIC it must reach 45, all the games inserted.
                assertEquals(cap + 5, repository.getGamesCount(mode))
            }
        } finally {
            node.removeNode()
        }
    }
}
