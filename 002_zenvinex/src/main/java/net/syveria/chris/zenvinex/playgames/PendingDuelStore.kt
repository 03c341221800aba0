/*
 * Persists unsent duel results as one JSON list under a single settings key. The list is read
 * whole and rewritten whole on each enqueue or removeFirst.
 */
package net.syveria.chris.zenvinex.playgames

import com.russhwolf.settings.Settings
import kotlinx.serialization.json.Json

/**
 * File d'attente (FIFO) persistante des duels dont l'envoi a échoué, rejouée par
 * DuelAchievementSync.flushPending.
 */
class PendingDuelStore(private val settings: Settings = Settings()) {
    companion object {
        private const val KEY = "pending_duels"
        private var instance: PendingDuelStore? = null

        fun getInstance(): PendingDuelStore = instance ?: PendingDuelStore().also { instance = it }
    }

    private val json = Json { ignoreUnknownKeys = true }

    fun pending(): List<PendingDuel> {
        // A missing key and a value that no longer decodes both read as an empty queue, and the
        // next enqueue then overwrites the stored value.
        val stored = settings.getStringOrNull(KEY) ?: return emptyList()
        return try {
            json.decodeFromString<List<PendingDuel>>(stored)
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun enqueue(duel: PendingDuel) = save(pending() + duel)

    fun removeFirst() = save(pending().drop(1))

    private fun save(duels: List<PendingDuel>) {
        // An emptied queue removes the key rather than storing an empty list.
        if (duels.isEmpty()) settings.remove(KEY) else settings.putString(KEY, json.encodeToString(duels))
    }
}
