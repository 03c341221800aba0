/*
 * Callbacks an auth screen invokes for Google sign-in, email login, registration and clearing
 * errors.
 */
package net.syveria.chris.zenvinex.ui.screens

interface AuthScreenActions {
    fun onGoogleSignIn()
    fun onEmailLogin(email: String, password: String)
    fun onEmailRegister(email: String, username: String, password: String)
    fun clearError()
}
