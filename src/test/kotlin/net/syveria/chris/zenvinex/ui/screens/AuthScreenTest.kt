package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import com.russhwolf.settings.PropertiesSettings
import kotlinx.coroutines.runBlocking
import net.syveria.chris.zenvinex.auth.AuthManager
import net.syveria.chris.zenvinex.auth.GoogleAuthProviderDesktop
import net.syveria.chris.zenvinex.network.ApiClient
import net.syveria.chris.zenvinex.network.TokenManager
import net.syveria.chris.zenvinex.ui.AuthActions
import net.syveria.chris.zenvinex.ui.viewmodel.AuthViewModel
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString
import org.junit.Test
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.auth_confirm_password
import zenvinex.composeapp.generated.resources.auth_email
import zenvinex.composeapp.generated.resources.auth_error_email_required
import zenvinex.composeapp.generated.resources.auth_error_password_too_short
import zenvinex.composeapp.generated.resources.auth_google
import zenvinex.composeapp.generated.resources.auth_login
import zenvinex.composeapp.generated.resources.auth_password
import zenvinex.composeapp.generated.resources.auth_register
import zenvinex.composeapp.generated.resources.auth_to_register
import zenvinex.composeapp.generated.resources.auth_username

@OptIn(ExperimentalTestApi::class)
class AuthScreenTest {
    private fun s(res: StringResource) = runBlocking { getString(res) }

    /** The view model's validation reaches the screen as text (sign-in, then registration); no Google button here. */
    @Test
    fun emptyOrShortFieldsGiveTheValidationText() = runComposeUiTest {
        val tokens = TokenManager(PropertiesSettings(java.util.Properties()))
        val viewModel = AuthViewModel(AuthManager(ApiClient(tokens), tokens), GoogleAuthProviderDesktop())
        setContent {
            val state by viewModel.state.collectAsState()
            AuthScreen(state = state, actions = AuthActions(viewModel))
        }
        onNodeWithText(s(Res.string.auth_google)).assertDoesNotExist()

        onAllNodesWithText(s(Res.string.auth_login)).onLast().performClick()
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText(s(Res.string.auth_error_email_required)).fetchSemanticsNodes().isNotEmpty() }

        onNodeWithText(s(Res.string.auth_to_register)).performClick()
        onNodeWithText(s(Res.string.auth_email)).performTextInput("bob@mail.example")
        onNodeWithText(s(Res.string.auth_username)).performTextInput("bob")
        onNodeWithText(s(Res.string.auth_password)).performTextInput("12345")
        onNodeWithText(s(Res.string.auth_confirm_password)).performTextInput("12345")
        onNodeWithText(s(Res.string.auth_error_email_required)).assertDoesNotExist()
        onAllNodesWithText(s(Res.string.auth_register)).onLast().performClick()
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText(s(Res.string.auth_error_password_too_short)).fetchSemanticsNodes().isNotEmpty() }
    }
}
