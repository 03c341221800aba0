package net.syveria.chris.zenvinex.ui.screens

/**
 * State holder for the AuthScreen.
 */
data class AuthScreenState(
    val isLoading: Boolean = false,
    val error: AuthError? = null,
    val isGoogleAvailable: Boolean = false,
    val showEmailForm: Boolean = false,
    val isRegisterMode: Boolean = false,
    val email: String = "",
    val username: String = "",
    val password: String = "",
    val confirmPassword: String = ""
)
