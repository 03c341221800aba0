/*
 * Checks how the ZenviNex and Aller-Retour duel engines turn two grids into duel points: an
 * untouched start splits every column evenly, and one placed score in the player's grid moves a
 * column's points to the player.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import net.syveria.chris.zenvinex.ui.screens.placeScore
import org.junit.Assert.assertEquals
import org.junit.Test

class DuelPointsTest {
    /** A tied column gives each side half its points (2, 3, 4, 3, 3 in ZenviNex; 2, 3, 4 in Aller-Retour). */
    @Test
    fun tiedColumnsSplitTheirPointsInHalves() {
        val zx = ZenviNexDuelEngine()
        val zxStart = zx.createInitialState("bot", true, 2, "me", null, "bot", true)
        // The column points 2 + 3 + 4 + 3 + 3 make 15, so five ties give 7.5 each.
        assertEquals(7.5f to 7.5f, zx.getDuelPointsResult(zxStart))
        val zxLead = zxStart.copy(playerGrid = zxStart.playerGrid.placeScore(0, 1, 3))
        assertEquals(8.5f to 6.5f, zx.getDuelPointsResult(zxLead))

        val ar = AllerRetourDuelEngine()
        assertEquals(4.5f to 4.5f, ar.getDuelPointsResult(ar.createInitialState("bot", true, 2, "me", null, "bot", true)))
    }
}
