package net.syveria.chris.zenvinex.billing

import com.russhwolf.settings.Settings
import kotlin.time.Clock
import kotlinx.serialization.json.Json
import net.syveria.chris.zenvinex.network.models.SubscriptionDetails
import net.syveria.chris.zenvinex.network.models.SubscriptionResponse
import net.syveria.chris.zenvinex.util.isDebugBuild

/**
 * Repositorio de caché persistente para datos de suscripción.
 *
 * Responsabilidades:
 * - Guardar la última información consultada de suscripción y detalles
 * - Descartar los datos cacheados cuando superan el TTL
 *
 * Usa Settings (multiplatform-settings) como backend clave-valor.
 */
class SubscriptionRepository(
    private val settings: Settings
) {
    /**
     * ignoreUnknownKeys and isLenient let older or extra-field JSON still decode; encodeDefaults
     * stores default values too.
     */
    private val json: Json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
    }

    /**
     * Each entry has its own timestamp key, so subscription and details expire independently. TTL
     * is 5 * 60 * 1000 = 300,000 ms.
     */
    companion object {
        private const val KEY_SUBSCRIPTION = "subscription_cache"
        private const val KEY_SUBSCRIPTION_TIMESTAMP = "subscription_cache_timestamp"
        private const val KEY_DETAILS = "subscription_details_cache"
        private const val KEY_DETAILS_TIMESTAMP = "subscription_details_cache_timestamp"

        // TTL por defecto = 5 minutos
        private const val CACHE_TTL_MILLIS: Long = 5 * 60 * 1000L
    }

    /**
     * Devuelve la última suscripción cacheada si existe y es válida según TTL.
     */
    fun getCachedSubscription(): SubscriptionResponse? {
        // A missing timestamp counts as no cache, even if the JSON is still stored.
        val timestamp = settings.getLongOrNull(KEY_SUBSCRIPTION_TIMESTAMP) ?: return null
        val now = Clock.System.now().toEpochMilliseconds()
        // An entry exactly 300,000 ms old is still valid. A future timestamp gives a negative age
        // and counts as fresh.
        if (now - timestamp > CACHE_TTL_MILLIS) {
            if (isDebugBuild()) println("[SubscriptionRepository] Cache expired")
            // Expired data is not removed; it stays until overwritten or cleared.
            return null
        }
        val cached = settings.getStringOrNull(KEY_SUBSCRIPTION) ?: return null
        // Corrupt or incompatible JSON returns null, so callers treat it as a miss.
        return try {
            json.decodeFromString<SubscriptionResponse>(cached)
        } catch (e: Exception) {
            if (isDebugBuild()) println("[SubscriptionRepository] Error decoding subscription: ${e.message}")
            null
        }
    }

    /**
     * Guarda en caché la suscripción y actualiza el timestamp.
     */
    fun saveSubscription(subscription: SubscriptionResponse) {
        val serialized = json.encodeToString(subscription)
        // The timestamp is the local save time, so the TTL counts from when this call ran.
        val now = Clock.System.now().toEpochMilliseconds()
        settings.putString(KEY_SUBSCRIPTION, serialized)
        settings.putLong(KEY_SUBSCRIPTION_TIMESTAMP, now)
        if (isDebugBuild()) println("[SubscriptionRepository] Subscription cached")
    }

    /**
     * Obtiene detalles cacheados si están dentro del TTL.
     */
    fun getCachedDetails(): SubscriptionDetails? {
        // Same TTL rule as getCachedSubscription, using the details timestamp.
        val timestamp = settings.getLongOrNull(KEY_DETAILS_TIMESTAMP) ?: return null
        val now = Clock.System.now().toEpochMilliseconds()
        if (now - timestamp > CACHE_TTL_MILLIS) {
            if (isDebugBuild()) println("[SubscriptionRepository] Details cache expired")
            return null
        }
        val cached = settings.getStringOrNull(KEY_DETAILS) ?: return null
        return try {
            json.decodeFromString<SubscriptionDetails>(cached)
        } catch (e: Exception) {
            if (isDebugBuild()) println("[SubscriptionRepository] Error decoding details: ${e.message}")
            null
        }
    }

    /**
     * Guarda detalles cacheados.
     */
    fun saveDetails(details: SubscriptionDetails) {
        val serialized = json.encodeToString(details)
        val now = Clock.System.now().toEpochMilliseconds()
        settings.putString(KEY_DETAILS, serialized)
        settings.putLong(KEY_DETAILS_TIMESTAMP, now)
        if (isDebugBuild()) println("[SubscriptionRepository] Details cached")
    }

    /**
     * Limpia toda la información de caché relacionada con suscripciones.
     */
    fun clearCache() {
        // Removing both entries and timestamps makes both getters return null.
        settings.remove(KEY_SUBSCRIPTION)
        settings.remove(KEY_SUBSCRIPTION_TIMESTAMP)
        settings.remove(KEY_DETAILS)
        settings.remove(KEY_DETAILS_TIMESTAMP)
        if (isDebugBuild()) println("[SubscriptionRepository] Cache cleared")
    }
}
