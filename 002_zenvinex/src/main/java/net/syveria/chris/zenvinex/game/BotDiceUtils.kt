/*
 * Dice helpers that read a face-count array indexed 1..6 and ignore index 0, so it needs at least
 * seven entries.
 */
package net.syveria.chris.zenvinex.game

fun getMaxCount(counts: IntArray): Int =
    (1..6).maxOf { counts[it] }.coerceAtLeast(0)

fun hasThreeOfAKind(counts: IntArray): Boolean =
    (1..6).any { counts[it] >= 3 }

fun hasTwoOfAKind(counts: IntArray): Boolean =
    (1..6).any { counts[it] >= 2 }

fun countPairs(counts: IntArray): Int =
    (1..6).count { counts[it] >= 2 }

/**
 * Ties go to the highest face, so all-zero counts return 6.
 */
fun findBestValueToKeep(counts: IntArray): Int {
    val maxCount = getMaxCount(counts)
    return (6 downTo 1).firstOrNull { counts[it] == maxCount } ?: 6
}
