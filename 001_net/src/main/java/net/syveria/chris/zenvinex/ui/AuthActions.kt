/*
 * Adapts the auth screen's action interface to AuthViewModel: each override forwards its arguments
 * unchanged to the view-model method of the same name and returns that method's result, keeping no
 * state of its own.
 */
package net.syveria.chris.zenvinex.ui

import net.syveria.chris.zenvinex.ui.viewmodel.AuthViewModel

// Implémentation de AuthScreenActions qui délègue à l'AuthViewModel
class AuthActions(
    private val authViewModel: AuthViewModel
) : net.syveria.chris.zenvinex.ui.screens.AuthScreenActions {
    override fun onGoogleSignIn() = authViewModel.onGoogleSignIn()
    override fun onEmailLogin(email: String, password: String) = authViewModel.onEmailLogin(email, password)
    override fun onEmailRegister(email: String, username: String, password: String) = authViewModel.onEmailRegister(email, username, password)
    override fun clearError() = authViewModel.clearError()
}
