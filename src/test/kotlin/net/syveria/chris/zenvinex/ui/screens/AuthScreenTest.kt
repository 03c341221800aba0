/*
 * Drives the sign-in screen through a real AuthViewModel, AuthManager and ApiClient that share a
 * TokenManager over an empty in-memory Properties store. The first test stays local and checks the
 * validation text. The other two run the desktop Google sign-in against a local StubServer, with
 * the provider's sign-in and token URLs pointed at it. Their openBrowser hook is either an
 * HttpClient that follows redirects to the program's loopback address, or a function that throws,
 * leaving the printed address to be opened by hand.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import com.russhwolf.settings.PropertiesSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.syveria.chris.zenvinex.network.ApiConfig
import net.syveria.chris.zenvinex.auth.AuthManager
import net.syveria.chris.zenvinex.auth.GoogleAuthProviderDesktop
import net.syveria.chris.zenvinex.auth.GoogleAuthResult
import net.syveria.chris.zenvinex.network.ApiClient
import net.syveria.chris.zenvinex.network.TokenManager
import net.syveria.chris.zenvinex.ui.AuthActions
import net.syveria.chris.zenvinex.ui.viewmodel.AuthViewModel
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.GOOGLE_DEFAULT_EMAIL
import stubs.StubServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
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

    /** The view model's validation reaches the screen as text (sign-in, then registration, once confirmed); no Google button here. */
    @Test
    fun emptyOrShortFieldsGiveTheValidationText() = runComposeUiTest {
        val tokens = TokenManager(PropertiesSettings(java.util.Properties()))
        // With the default Google provider, the screen is expected to show no Google button.
        val viewModel = AuthViewModel(AuthManager(ApiClient(tokens), tokens), GoogleAuthProviderDesktop())
        setContent {
            val state by viewModel.state.collectAsState()
            AuthScreen(state = state, actions = AuthActions(viewModel))
        }
        onNodeWithText(s(Res.string.auth_google)).assertDoesNotExist()

        // The sign-in label may match more than one node, so the last is clicked as the button.
        // The error comes through the view model's state, so it is awaited rather than asserted at
        // once.
        onAllNodesWithText(s(Res.string.auth_login)).onLast().performClick()
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText(s(Res.string.auth_error_email_required)).fetchSemanticsNodes().isNotEmpty() }

        onNodeWithText(s(Res.string.auth_to_register)).performClick()
        onNodeWithText(s(Res.string.auth_email)).performTextInput("bob@mail.example")
        onNodeWithText(s(Res.string.auth_username)).performTextInput("bob")
        // A five-character password, so registration later fails on length rather than on an empty
        // field.
        onNodeWithText(s(Res.string.auth_password)).performTextInput("12345")
        // Registration waits for the password to be confirmed.
        onAllNodesWithText(s(Res.string.auth_register)).onLast().assertIsNotEnabled()
        onNodeWithText(s(Res.string.auth_confirm_password)).performTextInput("12345")
        // The email-required error from the sign-in attempt is gone once the registration form is
        // filled.
        onNodeWithText(s(Res.string.auth_error_email_required)).assertDoesNotExist()
        onAllNodesWithText(s(Res.string.auth_register)).onLast().performClick()
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText(s(Res.string.auth_error_password_too_short)).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Google sign-in through the screen against the stand-in's Google addresses: the "browser" follows
     * the sign-in page's redirect to the program's loopback address, the code becomes an id token,
     * and the game server signs the Google account in.
     */
    @Test
    fun googleButtonSignsInThroughTheBrowserAndLoopback() {
        val server = StubServer().start()
        // Sets zenvinex.apiUrl to the StubServer before any client is built; the finally block
        // clears it and stops the server even when the test fails.
        System.setProperty("zenvinex.apiUrl", server.baseUrl)
        ApiConfig.setEnvironment(false)
        try {
            // Because it follows every redirect, one send walks from the sign-in page through to
            // the program's loopback address.
            val browser = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.ALWAYS).build()
            // openBrowser sends the request on a new thread, so the provider's call to it does not
            // block on the whole redirect chain.
            val google = GoogleAuthProviderDesktop(
                clientId = "desktop-client", clientSecret = null,
                authUrl = "${server.baseUrl}/o/oauth2/v2/auth", tokenUrl = "${server.baseUrl}/token",
                openBrowser = { uri -> Thread { browser.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString()) }.start() },
            )
            val tokens = TokenManager(PropertiesSettings(java.util.Properties()))
            val viewModel = AuthViewModel(AuthManager(ApiClient(tokens), tokens), google)
            runComposeUiTest {
                setContent {
                    val state by viewModel.state.collectAsState()
                    AuthScreen(state = state, actions = AuthActions(viewModel))
                }
                onNodeWithText(s(Res.string.auth_google)).performClick()
                // authSuccess turns non-null once the server has signed the Google account in; the
                // wait gives up after 10 seconds.
                waitUntil(timeoutMillis = 10_000) { viewModel.authSuccess.value != null }
            }
            assertEquals(GOOGLE_DEFAULT_EMAIL, viewModel.authSuccess.value!!.email)
        } finally {
            server.stop()
            System.clearProperty("zenvinex.apiUrl")
        }
    }

    /** Where no browser opens, the sign-in address is printed and the answer still awaited: opened by hand, it signs in. */
    @Test
    fun withoutABrowserThePrintedAddressSignsIn() = runBlocking {
        val server = StubServer().start()
        val stdout = System.out
        val printed = ByteArrayOutputStream()
        // Standard output is captured in an auto-flushing stream, so printed text is visible to
        // the polling loop at once; the original stream is restored in finally.
        System.setOut(PrintStream(printed, true))
        try {
            val google = GoogleAuthProviderDesktop(
                clientId = "desktop-client", clientSecret = null,
                authUrl = "${server.baseUrl}/o/oauth2/v2/auth", tokenUrl = "${server.baseUrl}/token",
                openBrowser = { throw UnsupportedOperationException("no BROWSE action") },
            )
            // signIn waits for the loopback answer, so it runs on Dispatchers.IO and leaves the
            // runBlocking thread free to poll the output.
            val result = async(Dispatchers.IO) { google.signIn() }
            val address = withTimeout(10_000) {
                while (server.baseUrl !in printed.toString()) delay(50)
                // Polling every 50 ms for up to 10 seconds until the server's base URL is printed,
                // the address is taken as the rest of the line after "in a browser: ".
                printed.toString().substringAfter("in a browser: ").lines().first()
            }
            // Requesting the printed address by hand, with redirects followed, completes the
            // sign-in that signIn is waiting for.
            HttpClient.newBuilder().followRedirects(HttpClient.Redirect.ALWAYS).build()
                .send(HttpRequest.newBuilder(java.net.URI(address)).build(), HttpResponse.BodyHandlers.ofString())
            assertTrue(withTimeout(10_000) { result.await() } is GoogleAuthResult.Success)
        } finally {
            System.setOut(stdout)
            server.stop()
        }
    }
}
