/*
 * Runs sign-in, registration and session checks against ApiClient, and keeps the session in
 * TokenManager. Login, Google login and registration store the returned token and player in
 * TokenManager on success. isLoggedIn and currentPlayer read back from TokenManager, so they
 * reflect whatever the last successful call stored. verifyToken refreshes the stored player from
 * the profile endpoint and ends the session on a 401. logout clears TokenManager and, when one was
 * supplied, the personal API caches.
 */
package net.syveria.chris.zenvinex.auth

import net.syveria.chris.zenvinex.network.ApiCacheManager
import net.syveria.chris.zenvinex.network.ApiClient
import net.syveria.chris.zenvinex.network.TokenManager
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.Player

/**
 * Manages authentication state and operations
 */
class AuthManager(
    private val apiClient: ApiClient,
    private val tokenManager: TokenManager,
    private val apiCacheManager: ApiCacheManager? = null
) {

    sealed class AuthState {
        data class Authenticated(val player: Player) : AuthState()
        data object NotAuthenticated : AuthState()
        data object Loading : AuthState()
        data class Error(val message: String) : AuthState()
    }

    fun isLoggedIn(): Boolean = tokenManager.isLoggedIn()

    fun getCurrentPlayer(): Player? = tokenManager.getPlayer()

    /**
     * The JvmName is required because the default getter name would clash with the
     * getCurrentPlayer function on the JVM; each read goes to TokenManager.
     */
    val currentPlayer: Player?
        @JvmName("currentPlayer") get() = getCurrentPlayer()

    suspend fun loginWithGoogle(idToken: String): AuthResult {
        // A server error becomes an AuthResult.Error with the server message and no AuthErrorCode.
        return when (val result = apiClient.loginWithGoogle(idToken)) {
            is ApiResult.Success -> {
                // Saving both values lets isLoggedIn and getCurrentPlayer reflect the new session
                // before Success is returned.
                tokenManager.saveToken(result.data.token)
                tokenManager.savePlayer(result.data.player)
                AuthResult.Success(result.data.player)
            }
            is ApiResult.Error -> AuthResult.Error(result.message)
        }
    }

    suspend fun login(email: String, password: String): AuthResult {
        // Basic validation
        if (email.isBlank()) return AuthResult.Error(code = AuthErrorCode.EMAIL_REQUIRED)
        // Login checks only for blank input, so a blank email such as " " returns EMAIL_REQUIRED
        // without any network call.
        if (password.isBlank()) return AuthResult.Error(code = AuthErrorCode.PASSWORD_REQUIRED)

        return when (val result = apiClient.login(email, password)) {
            is ApiResult.Success -> {
                tokenManager.saveToken(result.data.token)
                tokenManager.savePlayer(result.data.player)
                AuthResult.Success(result.data.player)
            }
            is ApiResult.Error -> AuthResult.Error(result.message)
        }
    }

    suspend fun register(email: String, username: String, password: String): AuthResult {
        // Basic validation
        if (email.isBlank()) return AuthResult.Error(code = AuthErrorCode.EMAIL_REQUIRED)
        if (!isValidEmail(email)) return AuthResult.Error(code = AuthErrorCode.EMAIL_INVALID)
        if (username.isBlank()) return AuthResult.Error(code = AuthErrorCode.USERNAME_REQUIRED)
        // The raw length is checked, so an empty password returns PASSWORD_TOO_SHORT rather than
        // PASSWORD_REQUIRED.
        if (password.length < 6) return AuthResult.Error(code = AuthErrorCode.PASSWORD_TOO_SHORT)

        return when (val result = apiClient.register(email, username, password)) {
            is ApiResult.Success -> {
                tokenManager.saveToken(result.data.token)
                tokenManager.savePlayer(result.data.player)
                AuthResult.Success(result.data.player)
            }
            is ApiResult.Error -> AuthResult.Error(result.message)
        }
    }

    suspend fun verifyToken(): AuthResult {
        // Without a stored session, no profile request is made.
        if (!isLoggedIn()) return AuthResult.Error(code = AuthErrorCode.NOT_LOGGED_IN)

        return when (val result = apiClient.getProfile()) {
            is ApiResult.Success -> {
                tokenManager.savePlayer(result.data)
                AuthResult.Success(result.data)
            }
            is ApiResult.Error -> {
                // Only a 401 clears the session; any other error code, such as 500, leaves the
                // stored token and player in place.
                if (result.code == 401) {
                    logout()
                }
                AuthResult.Error(result.message)
            }
        }
    }

    fun logout() {
        tokenManager.clearAll()
        // When no cache manager was given, only TokenManager is cleared.
        apiCacheManager?.clearPersonalCaches()
    }

    private fun isValidEmail(email: String): Boolean {
        return email.contains("@") && email.contains(".")
    }
}
