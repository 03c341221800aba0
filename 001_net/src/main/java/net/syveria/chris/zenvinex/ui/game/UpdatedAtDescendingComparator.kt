/*
 * Sorts saved game summaries newest first by updatedAt.
 */
package net.syveria.chris.zenvinex.ui.game

import net.syveria.chris.zenvinex.database.models.SavedGameSummary

class UpdatedAtDescendingComparator : Comparator<SavedGameSummary> {
    /**
     * Passing b before a reverses the natural order, so a larger updatedAt sorts earlier.
     */
    override fun compare(a: SavedGameSummary, b: SavedGameSummary): Int = compareValues(b.updatedAt, a.updatedAt)
}
