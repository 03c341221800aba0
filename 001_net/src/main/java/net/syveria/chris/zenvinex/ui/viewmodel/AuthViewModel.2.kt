/*
 * Drives an authentication screen through two flows: screen state with loading, error and Google
 * availability, and a separate flow that carries the signed-in Player. Each user action launches a
 * coroutine on the main scope. It sets loading and clears the old error, then calls AuthManager or
 * the Google provider. It then clears loading and either stores a mapped error or publishes the
 * player. A silent Google sign-in is tried once at construction, and observers must call
 * resetAuthSuccess after handling a player so the success flow returns to null.
 */
package net.syveria.chris.zenvinex.ui.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import net.syveria.chris.zenvinex.auth.AuthManager
import net.syveria.chris.zenvinex.auth.AuthResult
import net.syveria.chris.zenvinex.auth.GoogleAuthErrorCode
import net.syveria.chris.zenvinex.auth.GoogleAuthProvider
import net.syveria.chris.zenvinex.auth.GoogleAuthResult
import net.syveria.chris.zenvinex.network.models.Player
import net.syveria.chris.zenvinex.ui.screens.AuthError
import net.syveria.chris.zenvinex.ui.screens.AuthScreenState

class AuthViewModel(
    private val authManager: AuthManager,
    private val googleAuthProvider: GoogleAuthProvider?,
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later sign-in actions
     * can still run; Main keeps flow updates on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val _state =
        MutableStateFlow(
            AuthScreenState(
                isGoogleAvailable = googleAuthProvider?.isAvailable() == true,
            ),
        )
    val state: StateFlow<AuthScreenState> = _state.asStateFlow()

    /**
     * Null means no success is pending; because StateFlow skips equal values, setting an equal
     * player twice emits only once.
     */
    private val _authSuccess = MutableStateFlow<Player?>(null)
    val authSuccess: StateFlow<Player?> = _authSuccess.asStateFlow()

    init {
        trySilentSignIn()
    }

    private fun trySilentSignIn() {
        // Silent sign-in never sets isLoading, so a missing provider or a failed attempt leaves
        // the screen untouched.
        val provider = googleAuthProvider ?: return
        if (!provider.isAvailable()) return
        scope.launch {
            when (val result = provider.silentSignIn()) {
                is GoogleAuthResult.Success -> loginWithGoogleToken(result.idToken)
                else -> { /* other results leave the state unchanged */ }
            }
        }
    }

    fun onGoogleSignIn() {
        val provider = googleAuthProvider ?: return
        scope.launch {
            // Loading is set and any earlier error cleared before the suspending call, so the
            // screen shows progress and no stale error during it.
            _state.update { it.copy(isLoading = true, error = null) }

            when (val result = provider.signIn()) {
                is GoogleAuthResult.Success -> loginWithGoogleToken(result.idToken)
                is GoogleAuthResult.Error -> _state.update {
                    it.copy(
                        isLoading = false,
                        error = result.toAuthError(),
                    )
                }
                is GoogleAuthResult.Cancelled -> _state.update {
                    it.copy(isLoading = false)
                }
                is GoogleAuthResult.NotAvailable -> _state.update {
                    it.copy(
                        isLoading = false,
                        error = AuthError.Google(GoogleAuthErrorCode.PROVIDER_UNAVAILABLE),
                    )
                }
            }
        }
    }

    /**
     * Used by both silent and interactive Google paths; on the silent path isLoading was never
     * set, so resetting it to false changes nothing.
     */
    private suspend fun loginWithGoogleToken(idToken: String) {
        when (val authResult = authManager.loginWithGoogle(idToken)) {
            is AuthResult.Success -> {
                // State is settled before the player is published, so a collector reacting to
                // authSuccess already sees loading off.
                _state.update { it.copy(isLoading = false, error = null) }
                _authSuccess.value = authResult.player
            }
            is AuthResult.Error -> {
                _state.update {
                    it.copy(
                        isLoading = false,
                        error = authResult.toAuthError(),
                    )
                }
            }
        }
    }

    fun onEmailLogin(
        email: String,
        password: String,
    ) {
        scope.launch {
            // Same flow as the Google path, but credentials go straight to AuthManager with no
            // provider step.
            _state.update { it.copy(isLoading = true, error = null) }

            when (val result = authManager.login(email, password)) {
                is AuthResult.Success -> {
                    _state.update { it.copy(isLoading = false, error = null) }
                    _authSuccess.value = result.player
                }
                is AuthResult.Error -> {
                    _state.update {
                        it.copy(
                            isLoading = false,
                            error = result.toAuthError(),
                        )
                    }
                }
            }
        }
    }

    fun onEmailRegister(
        email: String,
        username: String,
        password: String,
    ) {
        scope.launch {
            _state.update { it.copy(isLoading = true, error = null) }

            when (val result = authManager.register(email, username, password)) {
                is AuthResult.Success -> {
                    _state.update { it.copy(isLoading = false, error = null) }
                    _authSuccess.value = result.player
                }
                is AuthResult.Error -> {
                    _state.update {
                        it.copy(
                            isLoading = false,
                            error = result.toAuthError(),
                        )
                    }
                }
            }
        }
    }

    /**
     * Leaves isLoading as it is, so a request still running keeps its spinner.
     */
    fun clearError() {
        _state.update { it.copy(error = null) }
    }

    fun resetAuthSuccess() {
        // Needed after a success is consumed; otherwise the flow keeps holding the last player.
        _authSuccess.value = null
    }
}
