/*
 * Renders the sign-in form from an AuthScreenState snapshot and reports every user intent through
 * AuthScreenActions. The typed fields, the register toggle and whether the e-mail form is open
 * live in local remembered state, so the caller's state only seeds them once and afterwards
 * supplies isLoading, error and isGoogleAvailable. Editing the e-mail, username or password calls
 * clearError, and submitting trims the e-mail and username before passing them on, while the
 * password goes through untouched. The error text comes from authErrorText, which turns an
 * AuthError into a display string.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.syveria.chris.zenvinex.auth.AuthErrorCode
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.auth_confirm_password
import zenvinex.composeapp.generated.resources.auth_email
import zenvinex.composeapp.generated.resources.auth_error_email_invalid
import zenvinex.composeapp.generated.resources.auth_error_email_required
import zenvinex.composeapp.generated.resources.auth_error_google
import zenvinex.composeapp.generated.resources.auth_error_not_logged_in
import zenvinex.composeapp.generated.resources.auth_error_password_required
import zenvinex.composeapp.generated.resources.auth_error_password_too_short
import zenvinex.composeapp.generated.resources.auth_error_username_required
import zenvinex.composeapp.generated.resources.auth_google
import zenvinex.composeapp.generated.resources.auth_login
import zenvinex.composeapp.generated.resources.auth_password
import zenvinex.composeapp.generated.resources.auth_passwords_differ
import zenvinex.composeapp.generated.resources.auth_register
import zenvinex.composeapp.generated.resources.auth_title
import zenvinex.composeapp.generated.resources.auth_to_login
import zenvinex.composeapp.generated.resources.auth_to_register
import zenvinex.composeapp.generated.resources.auth_use_email
import zenvinex.composeapp.generated.resources.auth_username
import zenvinex.composeapp.generated.resources.back

/**
 * Container colour of the submit button only; the Google button keeps the theme's default button
 * colours.
 */
private val AuthOrange = Color(0xFFFF5722)

/**
 * Sign-in screen: Google button (only when the provider is available), e-mail sign-in and
 * registration. The view model validates and reports errors in [state]; the form fields are kept
 * here, seeded from [state].
 */
@Composable
fun AuthScreen(
    state: AuthScreenState,
    actions: AuthScreenActions,
    onBack: () -> Unit = {}
) {
    // The e-mail form opens from the start when the state asks for it or when there is no Google
    // button to show instead; with isGoogleAvailable false the form stays open, since nothing here
    // sets showEmailForm back to false.
    var showEmailForm by remember { mutableStateOf(state.showEmailForm || !state.isGoogleAvailable) }
    // remember has no keys here, so these values are read from state on the first composition
    // only; a later state with a different email or isRegisterMode does not overwrite what is on
    // screen.
    var isRegisterMode by remember { mutableStateOf(state.isRegisterMode) }
    var email by remember { mutableStateOf(state.email) }
    var username by remember { mutableStateOf(state.username) }
    var password by remember { mutableStateOf(state.password) }
    var confirmPassword by remember { mutableStateOf(state.confirmPassword) }
    // Registration asks for the password twice; the button waits until both match.
    val passwordsDiffer = isRegisterMode && confirmPassword.isNotEmpty() && confirmPassword != password

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(Res.string.back))
            }
            // The title follows the local register toggle, not state.isRegisterMode.
            Text(
                text = stringResource(if (isRegisterMode) Res.string.auth_register else Res.string.auth_title),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
        }

        if (state.isGoogleAvailable) {
            // Disabled while a request is in flight, so a second tap cannot start another Google
            // sign-in.
            Button(
                onClick = { actions.onGoogleSignIn() },
                enabled = !state.isLoading,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(stringResource(Res.string.auth_google))
            }
            // The link disappears once the form is open; after the first composition it is the
            // only way to open the form.
            if (!showEmailForm) {
                TextButton(onClick = { showEmailForm = true }) {
                    Text(stringResource(Res.string.auth_use_email))
                }
            }
        }

        if (showEmailForm) {
            // Each keystroke clears the previous error so a stale message does not sit next to
            // edited input.
            OutlinedTextField(
                value = email,
                onValueChange = { email = it; actions.clearError() },
                label = { Text(stringResource(Res.string.auth_email)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            // The username field exists only in register mode; its value is kept while hidden and
            // sent again if the user switches back.
            if (isRegisterMode) {
                OutlinedTextField(
                    value = username,
                    onValueChange = { username = it; actions.clearError() },
                    label = { Text(stringResource(Res.string.auth_username)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            OutlinedTextField(
                value = password,
                onValueChange = { password = it; actions.clearError() },
                label = { Text(stringResource(Res.string.auth_password)) },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth()
            )
            if (isRegisterMode) {
                // Unlike the other fields, editing the confirmation does not call clearError; its
                // mismatch is shown locally through passwordsDiffer instead of through
                // state.error.
                OutlinedTextField(
                    value = confirmPassword,
                    onValueChange = { confirmPassword = it },
                    label = { Text(stringResource(Res.string.auth_confirm_password)) },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    isError = passwordsDiffer,
                    modifier = Modifier.fillMaxWidth()
                )
                if (passwordsDiffer) {
                    Text(stringResource(Res.string.auth_passwords_differ), color = MaterialTheme.colorScheme.error)
                }
            }

            // The view model's error sits just above the submit button while the form is open.
            state.error?.let { error ->
                Text(text = authErrorText(error), color = MaterialTheme.colorScheme.error)
            }

            // While loading, the spinner replaces the submit button, so no second submission can
            // be sent until isLoading turns false.
            if (state.isLoading) {
                CircularProgressIndicator()
            } else {
                // Register mode needs both passwords equal, so an empty confirmation also disables
                // the button even though passwordsDiffer only flags a non-empty one: password
                // "abc" with confirmation "" shows no error text but leaves the button off, while
                // "abc" and "abc" enables it. Login mode ignores the confirmation.
                Button(
                    onClick = {
                        if (isRegisterMode) actions.onEmailRegister(email.trim(), username.trim(), password)
                        else actions.onEmailLogin(email.trim(), password)
                    },
                    enabled = !isRegisterMode || confirmPassword == password,
                    colors = ButtonDefaults.buttonColors(containerColor = AuthOrange),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(stringResource(if (isRegisterMode) Res.string.auth_register else Res.string.auth_login))
                }
            }
            // Switching modes keeps every typed value, including the confirmation, and clears any
            // error left from the other mode.
            TextButton(onClick = { isRegisterMode = !isRegisterMode; actions.clearError() }) {
                Text(stringResource(if (isRegisterMode) Res.string.auth_to_login else Res.string.auth_to_register))
            }
        } else {
            // With the form closed, the error and the loading spinner still need a place, so they
            // appear below the Google button.
            state.error?.let { error ->
                Text(text = authErrorText(error), color = MaterialTheme.colorScheme.error)
            }
            if (state.isLoading) CircularProgressIndicator()
        }
    }
}

/** Text shown for an [AuthError]: the server's message as is, a localized text for a code. */
@Composable
private fun authErrorText(error: AuthError): String = when (error) {
    is AuthError.Message -> error.text
    is AuthError.Validation -> stringResource(
        when (error.code) {
            // The when has no else branch, so every AuthErrorCode must be mapped to a string here;
            // adding a code without a line here stops the file from compiling.
            AuthErrorCode.EMAIL_REQUIRED -> Res.string.auth_error_email_required
            AuthErrorCode.EMAIL_INVALID -> Res.string.auth_error_email_invalid
            AuthErrorCode.USERNAME_REQUIRED -> Res.string.auth_error_username_required
            AuthErrorCode.PASSWORD_REQUIRED -> Res.string.auth_error_password_required
            AuthErrorCode.PASSWORD_TOO_SHORT -> Res.string.auth_error_password_too_short
            AuthErrorCode.NOT_LOGGED_IN -> Res.string.auth_error_not_logged_in
        }
    )
    is AuthError.Google -> stringResource(Res.string.auth_error_google)
}
