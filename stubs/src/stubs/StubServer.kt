// Stand-in for the game's server, not part of the game: a small Ktor server on 127.0.0.1 that answers
// the REST and WebSocket calls of the client (network/ApiClient, MatchmakingClient, GameSyncClient)
// from data kept in memory, plus a stand-in for Google's sign-in service (authorization and token
// addresses) whose id tokens its own /api/v1/auth/google accepts.
//   Start:  mvn -B -q compile && mvn -B -q exec:exec -Dexec.executable=java -Dexec.args="-cp %classpath stubs.StubServerKt [PORT]"
//           (port 18765 by default); the program is pointed at it with -Dzenvinex.apiUrl=http://127.0.0.1:18765
//   Tests:  val server = StubServer().start()  ...  server.baseUrl  ...  server.stop()
package stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.encodeURLParameter
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receiveParameters
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondRedirect
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID

/** The e-mails the program treats as admins (ui/App.kt ADMIN_EMAILS). */
val ADMIN_EMAILS = setOf("admin@mail.example")

/** The Google identity the sign-in stand-in answers with when the request has no login_hint. */
const val GOOGLE_DEFAULT_EMAIL = "google.player@mail.example"

val J = Json { encodeDefaults = true; ignoreUnknownKeys = true; isLenient = true }

/**
 * The stand-in server. [port] 0 takes a free port; [recoverySeconds] is how long a player who lost the
 * game socket has to come back before the game is given to the opponent; [turnSeconds] is the turn timer
 * of online games.
 */
class StubServer(private val requestedPort: Int = 0, val recoverySeconds: Int = 120, val turnSeconds: Int = 60) {
    val store = StubStore()
    val lock = Mutex()
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    val sockets = StubSockets(this)
    private var server: EmbeddedServer<*, *>? = null
    var port = 0
        private set
    val baseUrl get() = "http://127.0.0.1:$port"

    private class GoogleGrant(val email: String, val clientId: String, val redirectUri: String, val challenge: String?, val method: String?)
    private val googleCodes = mutableMapOf<String, GoogleGrant>()
    private val googleIdTokens = mutableMapOf<String, String>()     // id token -> e-mail

    fun start(): StubServer {
        val s = embeddedServer(CIO, port = requestedPort, host = "127.0.0.1") { module() }
        s.start(wait = false)
        port = runBlocking { s.engine.resolvedConnectors().first().port }
        server = s
        return this
    }

    fun stop() {
        scope.cancel()
        server?.stop(100, 1000)
        server = null
    }

    /** For tests only: the subscribed state a real server would hold after a purchase (null = none). */
    fun setSubscription(email: String, plan: String?, days: Int = 30) = runBlocking {
        lock.withLock {
            val a = store.byEmail(email) ?: error("no account $email")
            a.plan = plan; a.planStart = now(); a.planEnd = now() + days * DAY_MS
        }
    }

    private fun Application.module() {
        install(WebSockets) { pingPeriodMillis = 30_000 }
        routing {
            restRoutes(this@StubServer)
            sockets.routes(this)
            googleRoutes()
        }
    }

    /** Routes answer one at a time: every handler runs under [lock]; a body that is not the expected JSON gets 400. */
    fun Route.api(method: HttpMethod, path: String, body: suspend RoutingContext.() -> Unit) {
        route(path, method) {
            handle {
                try { lock.withLock { body() } } catch (e: IllegalArgumentException) { call.err(HttpStatusCode.BadRequest, "Requête invalide : ${e.message}") }
            }
        }
    }

    fun accountOfToken(token: String?): Account? = token?.let { store.tokens[it] }?.let { store.accounts[it] }

    /** The caller's account from "Authorization: Bearer <token>", or null after answering 401. */
    suspend fun RoutingContext.auth(): Account? {
        val a = accountOfToken(call.request.headers["Authorization"]?.removePrefix("Bearer ")?.trim())
        if (a == null) call.err(HttpStatusCode.Unauthorized, "Non authentifié")
        else { a.lastSeen = now(); call.request.headers["X-Platform"]?.let { a.platform = it } }
        return a
    }

    // ---------- Google sign-in stand-in ----------

    private fun Route.googleRoutes() {
        // Authorization address: no page, the browser goes straight back to the program's loopback address.
        get("/o/oauth2/v2/auth") {
            val p = call.request.queryParameters
            val redirect = p["redirect_uri"].orEmpty()
            val loopback = listOf("http://127.0.0.1:", "http://localhost:", "http://[::1]:").any { redirect.startsWith(it) }
            if (!loopback || p["client_id"].isNullOrBlank() || p["response_type"] != "code") {
                call.respondText("invalid_request", status = HttpStatusCode.BadRequest)
                return@get
            }
            val code = UUID.randomUUID().toString()
            lock.withLock {
                googleCodes[code] = GoogleGrant(p["login_hint"]?.takeIf { '@' in it } ?: GOOGLE_DEFAULT_EMAIL,
                    p["client_id"]!!, redirect, p["code_challenge"], p["code_challenge_method"])
            }
            val sep = if ('?' in redirect) '&' else '?'
            call.respondRedirect("$redirect${sep}code=${code.encodeURLParameter()}" + (p["state"]?.let { "&state=${it.encodeURLParameter()}" } ?: ""))
        }
        // Token address: code (+ PKCE verifier) -> id token, or an error body {error, error_description}.
        post("/token") {
            val f = call.receiveParameters()
            val answer: Pair<HttpStatusCode, JsonObject> = lock.withLock {
                val g = f["code"]?.let { googleCodes.remove(it) }
                val verifier = f["code_verifier"]
                fun bad(e: String, d: String) = HttpStatusCode.BadRequest to buildJsonObject { put("error", e); put("error_description", d) }
                when {
                    f["grant_type"] != "authorization_code" -> bad("unsupported_grant_type", "Invalid grant_type: ${f["grant_type"]}")
                    g == null -> bad("invalid_grant", "Malformed auth code.")
                    g.clientId != f["client_id"] -> HttpStatusCode.Unauthorized to buildJsonObject { put("error", "invalid_client"); put("error_description", "The OAuth client was not found.") }
                    g.redirectUri != f["redirect_uri"] -> bad("redirect_uri_mismatch", "Bad Request")
                    g.challenge != null && (verifier == null || g.challenge != if (g.method == "S256") s256(verifier) else verifier) ->
                        bad("invalid_grant", "Invalid code verifier.")
                    else -> {
                        val idToken = idToken(g.email, g.clientId)
                        googleIdTokens[idToken] = g.email
                        HttpStatusCode.OK to buildJsonObject {
                            put("access_token", UUID.randomUUID().toString()); put("expires_in", 3599); put("id_token", idToken)
                            put("token_type", "Bearer"); put("scope", "openid email profile")
                        }
                    }
                }
            }
            call.respondText(answer.second.toString(), ContentType.Application.Json, answer.first)
        }
    }

    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    private fun s256(verifier: String) = b64(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
    fun googleSub(email: String) = UUID.nameUUIDFromBytes(email.lowercase().toByteArray()).toString()

    /** An unsigned JWT-shaped id token, as Google's carries the account's claims. */
    private fun idToken(email: String, clientId: String): String {
        val claims = buildJsonObject {
            put("iss", baseUrl); put("aud", clientId); put("azp", clientId); put("sub", googleSub(email)); put("email", email)
            put("email_verified", true); put("name", email.substringBefore('@')); put("iat", now() / 1000); put("exp", now() / 1000 + 3600)
            put("nonce", UUID.randomUUID().toString())
        }
        return b64("""{"alg":"none","typ":"JWT"}""".toByteArray()) + "." + b64(claims.toString().toByteArray()) + "."
    }

    /** The e-mail of an id token this stand-in issued, or null. */
    fun googleEmail(idToken: String): String? = googleIdTokens[idToken]
}

suspend fun ApplicationCall.err(status: HttpStatusCode, message: String) =
    respondText(buildJsonObject { put("error", message) }.toString(), ContentType.Application.Json, status)

suspend inline fun <reified T> ApplicationCall.ok(value: T, status: HttpStatusCode = HttpStatusCode.OK) =
    respondText(J.encodeToString(value), ContentType.Application.Json, status)

/** The request body as a JSON object ({} when empty). */
suspend fun ApplicationCall.body(): JsonObject = receiveText().ifBlank { "{}" }.let { J.parseToJsonElement(it).jsonObject }

fun main(args: Array<String>) {
    val server = StubServer(args.firstOrNull()?.toInt() ?: 18765).start()
    println("Stand-in game server (not the game's server) listening on ${server.baseUrl}")
    Thread.currentThread().join()
}
