package net.syveria.chris.zenvinex.ui.screens

import com.russhwolf.settings.PropertiesSettings
import java.util.Properties
import net.syveria.chris.zenvinex.auth.AuthManager
import net.syveria.chris.zenvinex.auth.AuthResult
import net.syveria.chris.zenvinex.di.AppDependencies
import net.syveria.chris.zenvinex.network.ApiCacheManager
import net.syveria.chris.zenvinex.network.ApiClient
import net.syveria.chris.zenvinex.network.ApiConfig
import net.syveria.chris.zenvinex.network.TokenManager
import net.syveria.chris.zenvinex.network.websocket.MatchmakingClient
import stubs.StubServer

/** The stand-in server on a free port, with the client pointed at it. */
fun startStub(): StubServer = StubServer().start().also {
    System.setProperty("zenvinex.apiUrl", it.baseUrl)
    ApiConfig.setEnvironment(false)
}

/** A player signed up on the stand-in server, with dependencies of its own (nothing stored on disk). */
suspend fun signedUp(name: String): AppDependencies {
    val tokens = TokenManager(PropertiesSettings(Properties()))
    val api = ApiClient(tokens)
    val cache = ApiCacheManager(PropertiesSettings(Properties()))
    val auth = AuthManager(api, tokens, cache)
    check(auth.register("$name@mail.example", name, "secret1") is AuthResult.Success)
    return AppDependencies(tokens, api, auth, cache, MatchmakingClient(tokens))
}
