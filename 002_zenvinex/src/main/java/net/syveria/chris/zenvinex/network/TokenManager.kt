/*
 * Stores the auth token and the signed-in Player in a key-value Settings store, and implements
 * TokenProvider so network code can read and clear the token. The player is saved as JSON text.
 * clearToken removes only the token, while clearAll removes both entries.
 */
package net.syveria.chris.zenvinex.network

import com.russhwolf.settings.Settings
import com.russhwolf.settings.set
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import net.syveria.chris.zenvinex.network.models.Player

class TokenManager(
    private val settings: Settings = Settings()
) : TokenProvider {
    /**
     * Unknown keys are ignored and parsing is lenient, so stored player JSON that has extra fields
     * still loads.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    override fun getToken(): String? =
        settings.getStringOrNull(KEY_TOKEN)

    override fun saveToken(token: String) {
        settings[KEY_TOKEN] = token
    }

    override fun clearToken() {
        settings.remove(KEY_TOKEN)
    }

    fun getPlayer(): Player? {
        val playerJson = settings.getStringOrNull(KEY_PLAYER) ?: return null
        return try {
            json.decodeFromString<Player>(playerJson)
        } catch (_: Exception) {
            null
        }
    }

    fun savePlayer(player: Player) {
        settings[KEY_PLAYER] = json.encodeToString(player)
    }

    fun clearAll() {
        settings.remove(KEY_TOKEN)
        settings.remove(KEY_PLAYER)
    }

    /**
     * Login state depends only on whether a token is present, not on whether a player is saved.
     */
    fun isLoggedIn(): Boolean = getToken() != null

    companion object {
        private const val KEY_TOKEN = "auth_token"
        private const val KEY_PLAYER = "player_data"
    }
}
