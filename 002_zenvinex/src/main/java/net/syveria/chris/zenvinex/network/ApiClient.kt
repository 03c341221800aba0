/*
 * Wraps every server endpoint the app uses in a suspend method that sends one request through a
 * single shared Ktor HttpClient and turns the outcome into an ApiResult instead of throwing.
 * Requests inherit the base URL, the JSON content type and a client version header from the
 * client's defaults. Authenticated calls also add a bearer token, read from tokenProvider at the
 * moment each request is built. A 2xx reply is decoded into the method's type, and a decode
 * failure becomes a PARSING_FAILED error. A non-2xx reply goes through handleError, and any other
 * exception raised while sending becomes CONNECTION_FAILED. Coroutine cancellation is the one
 * failure every method rethrows, so cancelling the caller's scope still stops the call.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.cache.HttpCache
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.DEFAULT
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.accept
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.prepareGet
import io.ktor.client.request.put
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.encodeURLParameter
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import io.ktor.util.reflect.TypeInfo
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.reflect.typeOf
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import net.syveria.chris.zenvinex.BuildConfig
import net.syveria.chris.zenvinex.network.models.AchievementStatsResponse
import net.syveria.chris.zenvinex.network.models.AdminStatsResponse
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.AuthResponse
import net.syveria.chris.zenvinex.network.models.BotDuelResultRequest
import net.syveria.chris.zenvinex.network.models.ChallengeRequest
import net.syveria.chris.zenvinex.network.models.ChallengeResponse
import net.syveria.chris.zenvinex.network.models.CommentaryResponse
import net.syveria.chris.zenvinex.network.models.CreateGameRequest
import net.syveria.chris.zenvinex.network.models.DetailedStatsResponse
import net.syveria.chris.zenvinex.network.models.DuelNotificationRequest
import net.syveria.chris.zenvinex.network.models.DuelNotificationResponse
import net.syveria.chris.zenvinex.network.models.DuelStatsResponse
import net.syveria.chris.zenvinex.network.models.ErrorResponse
import net.syveria.chris.zenvinex.network.models.FcmTokenRequest
import net.syveria.chris.zenvinex.network.models.FriendEntry
import net.syveria.chris.zenvinex.network.models.Game
import net.syveria.chris.zenvinex.network.models.GameCacheDetailResponse
import net.syveria.chris.zenvinex.network.models.GameCacheSummaryResponse
import net.syveria.chris.zenvinex.network.models.GameInvitation
import net.syveria.chris.zenvinex.network.models.GameStateResponse
import net.syveria.chris.zenvinex.network.models.GoogleLoginRequest
import net.syveria.chris.zenvinex.network.models.HeartbeatRequest
import net.syveria.chris.zenvinex.network.models.HeartbeatResponse
import net.syveria.chris.zenvinex.network.models.InviteLinkRequest
import net.syveria.chris.zenvinex.network.models.InviteLinkResponse
import net.syveria.chris.zenvinex.network.models.JoinGameRequest
import net.syveria.chris.zenvinex.network.models.LoginRequest
import net.syveria.chris.zenvinex.network.models.MatchmakingStats
import net.syveria.chris.zenvinex.network.models.NetworkErrorKind
import net.syveria.chris.zenvinex.network.models.Player
import net.syveria.chris.zenvinex.network.models.PlayerLevels
import net.syveria.chris.zenvinex.network.models.PlayerSearchResult
import net.syveria.chris.zenvinex.network.models.PlayerSettings
import net.syveria.chris.zenvinex.network.models.PlayerStats
import net.syveria.chris.zenvinex.network.models.RegisterRequest
import net.syveria.chris.zenvinex.network.models.SaveGameCacheRequest
import net.syveria.chris.zenvinex.network.models.SaveGameStateRequest
import net.syveria.chris.zenvinex.network.models.SavedGameSummaryResponse
import net.syveria.chris.zenvinex.network.models.ScoreLeaderboardEntry
import net.syveria.chris.zenvinex.network.models.ScoreReplayResponse
import net.syveria.chris.zenvinex.network.models.SendFriendRequest
import net.syveria.chris.zenvinex.network.models.SubmitScoreRequest
import net.syveria.chris.zenvinex.network.models.SubmitScoreResponse
import net.syveria.chris.zenvinex.network.models.SubscriptionDetails
import net.syveria.chris.zenvinex.network.models.SubscriptionResponse
import net.syveria.chris.zenvinex.network.models.UpdateProfileRequest
import net.syveria.chris.zenvinex.network.models.UpdateSettingsRequest
import net.syveria.chris.zenvinex.network.models.VerifyPurchaseRequest

/**
 * Client HTTP central pour WX-Yams.
 *
 * Retourne ApiResult ; seules les annulations de coroutine sont propagées.
 */
class ApiClient(internal val tokenProvider: TokenProvider) {

    /**
     * Both paths are relative and resolve against the base URL configured in DefaultRequest;
     * keeping them here means the friends list and subscription details calls share one spelling
     * of each path.
     */
    companion object {
        private const val FRIENDS_ENDPOINT = "/api/v1/friends"
        private const val ENDPOINT_SUBSCRIPTION_DETAILS = "/api/v1/subscriptions/info"
    }

    /** Callback invoqué sur HTTP 401. */
    var onUnauthorized: (() -> Unit)? = null

    /**
     * The mutable property onUnauthorized already generates a JVM setter named setOnUnauthorized
     * taking a function, which has the same JVM signature as this method; renaming it on the JVM
     * avoids the clash, while Kotlin callers still call setOnUnauthorized(callback) or assign the
     * property directly, and only the property can be set back to null.
     */
    @JvmName("setOnUnauthorizedCallback")
    fun setOnUnauthorized(callback: () -> Unit) {
        // Replaces any earlier callback; only one listener is held at a time.
        onUnauthorized = callback
    }

    /**
     * The opt-in is needed because explicitNulls is marked experimental in kotlinx.serialization.
     * This property must stay declared above client: property initializers run in declaration
     * order, and the client's ContentNegotiation block reads json while it is being built.
     */
    @OptIn(ExperimentalSerializationApi::class)
    private val json = Json {
        ignoreUnknownKeys = true   // tolère les champs ajoutés côté serveur
        // Lenient mode also accepts loosely written JSON such as unquoted strings, which applies
        // to success bodies and to the error bodies parsed in handleError alike.
        isLenient = true
        // Properties still at their declared default values are written out too, so a request
        // object always carries its non-null fields even when the caller never set them; null ones
        // are dropped by the next setting.
        encodeDefaults = true
        explicitNulls = false      // ne sérialise pas les champs null
    }

    /**
     * Built once per ApiClient and shared by every call below, including those running at the same
     * time; it holds engine resources until close() is called.
     */
    private val client = HttpClient {
        // Sérialisation JSON
        install(ContentNegotiation) {
            // Registers the same Json instance that handleError uses, so success bodies, request
            // bodies and error bodies all follow one set of rules.
            json(json)
        }

        // Enrichissement auto toutes les requêtes
        install(DefaultRequest) {
            // Each method passes a path such as /api/v1/games that is resolved against this base
            // URL; with Ktor's DefaultRequest, a leading slash makes the path replace any path
            // part of the base URL rather than be appended to it.
            url(BuildConfig.YAMS_API_URL)
            // Declaring JSON on every request is what lets ContentNegotiation serialize the
            // objects handed to setBody; addAuthHeader sets it again for authenticated calls,
            // which is harmless.
            contentType(ContentType.Application.Json)
            // Sent on every request, authenticated or not, so the server can tell which client
            // version made the call.
            header("X-Client-Version", "0.1.0")
        }

        // Timeouts
        install(HttpTimeout) {
            // Caps the whole exchange, from sending to receiving the full response, at 30 seconds;
            // a timeout ends the call with an exception that each method's catch blocks turn into
            // an error result.
            requestTimeoutMillis = 30_000L
            // Separate 15 second limit for opening the connection, so an unreachable server fails
            // faster than a slow one.
            connectTimeoutMillis = 15_000L
            // Maximum idle gap between two data packets on an open connection.
            socketTimeoutMillis  = 30_000L
        }

        // Logging — BODY en debug
        install(Logging) {
            logger = Logger.DEFAULT
            // Debug builds log full requests and responses, bodies included; other builds log
            // nothing.
            level = if (BuildConfig.DEBUG) LogLevel.BODY else LogLevel.NONE
        }

        // 4xx / 5xx traités manuellement, sans exception
        expectSuccess = false
    }

    // =========================================================================
    // Auth endpoints
    // =========================================================================

    /**
     * POST /api/v1/auth/register
     * Retourne ApiResult.Success(AuthResponse) ou ApiResult.Error.
     */
    suspend fun register(
        email: String,
        username: String,
        password: String,
    ): ApiResult<AuthResponse> = try {
        // No Authorization header is attached: registration relies only on the DefaultRequest
        // headers and the three values in the body.
        val response = client.post("/api/v1/auth/register") {
            setBody(RegisterRequest(email, username, password))
        }
        // isSuccess covers statuses 200 to 299. The decode below has its own try so that a
        // malformed 2xx body is reported as PARSING_FAILED; without it, the outer catch would
        // label a decode error as CONNECTION_FAILED.
        if (response.status.isSuccess()) {
            try {
                ApiResult.Success(response.body<AuthResponse>())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ApiResult.Error(
                    message = "Erreur de parsing: ${e.message}",
                    kind = NetworkErrorKind.PARSING_FAILED,
                )
            }
        } else {
            // Any status outside 2xx, 401 included, is handed to handleError, which builds the
            // error result from the status code and the response body.
            handleError(response)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (error: Exception) {
        // The message is built from the exception text; when the exception carries no message, the
        // template yields "Erreur de connexion: null".
        ApiResult.Error(
            message = "Erreur de connexion: ${error.message}",
            kind = NetworkErrorKind.CONNECTION_FAILED,
        )
    }

    // =========================================================================
    // Authentification
    // =========================================================================

    /**
     * Authentifie l'utilisateur avec ses credentials.
     * @return ApiResult avec l'AuthResponse en cas de succès
     */
    suspend fun login(email: String, password: String): ApiResult<AuthResponse> {
        return try {
            // Same request flow as register, but only the email and password are sent; the decoded
            // AuthResponse is returned to the caller without being stored here.
            val response = client.post("/api/v1/auth/login") {
                setBody(LoginRequest(email, password))
            }

            if (response.status.isSuccess()) {
                try {
                    // A 2xx reply whose body does not match AuthResponse ends up in the parsing
                    // branch, not in handleError.
                    val authResponse = response.body<AuthResponse>()
                    ApiResult.Success(authResponse)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error(
                        "Erreur de parsing: ${e.message}",
                        kind = NetworkErrorKind.PARSING_FAILED
                    )
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

    // Posts the Google id token, then parses the auth body or maps the error response.
    suspend fun loginWithGoogle(idToken: String): ApiResult<AuthResponse> {
        return try {
            // The id token is forwarded as-is inside GoogleLoginRequest; like the other two auth
            // calls, no bearer header is added.
            val response: HttpResponse = client.post("/api/v1/auth/google") {
                setBody(GoogleLoginRequest(idToken))
            }

            if (response.status.isSuccess()) {
                try {
                    val authResponse = response.body<AuthResponse>()
                    ApiResult.Success(authResponse)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error(
                        message = "Erreur de parsing: ${e.message}",
                        kind = NetworkErrorKind.PARSING_FAILED
                    )
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

    // ============ API CALLS ============

    /**
     * Récupérer le profil du joueur connecté.
     *
     * @return [ApiResult.Success] avec le [Player] ou [ApiResult.Error] avec le type d'erreur
     */
    suspend fun getProfile(): ApiResult<Player> {
        return try {
            // The block form sets the path with url() inside the builder; it resolves against the
            // base URL exactly like passing the path as the first argument.
            val response = client.get {
                url("/api/v1/players/me")
                // The token is read when this block runs, so a token updated between calls is used
                // on the next request. With no token the request still goes out, without an
                // Authorization header, and the reply status decides the result.
                addAuthHeader()
            }

            if (response.status.isSuccess()) {
                try {
                    val player = response.body<Player>()
                    ApiResult.Success(player)
                } catch (e: kotlinx.coroutines.CancellationException) {
                    throw e // Propager l'annulation de coroutine
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e // Propager l'annulation de coroutine
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    /**
     * Tests for failure first and returns handleError's result in that branch; the outcome for
     * each status is the same as in the success-first methods around it.
     */
    suspend fun getStats(): ApiResult<PlayerStats> {
        val endpoint = "/api/v1/players/me/stats"
        return try {
            val response = client.get(endpoint) {
                addAuthHeader()
            }
            if (!response.status.isSuccess()) {
                // The explicit type argument fixes handleError's T to PlayerStats so both branches
                // of the if-expression produce ApiResult<PlayerStats>.
                handleError<PlayerStats>(response)
            } else {
                try {
                    val stats = response.body<PlayerStats>()
                    ApiResult.Success(stats)
                } catch (e: CancellationException) {
                    // Coroutine cancellation must propagate
                    throw e
                } catch (e: Exception) {
                    // Uses concatenation rather than a template, with the same result: a
                    // message-less exception gives "Erreur de parsing: null".
                    ApiResult.Error(
                        "Erreur de parsing: " + e.message,
                        kind = NetworkErrorKind.PARSING_FAILED
                    )
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                "Erreur de connexion: " + e.message,
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

    /** Statistiques détaillées du joueur */
    suspend fun getDetailedStats(): ApiResult<DetailedStatsResponse> {
        return try {
            // Separate path from getStats; its reply is decoded into DetailedStatsResponse, not
            // PlayerStats.
            val response = client.get("/api/v1/players/me/stats/detailed") {
                addAuthHeader()
            }
            if (response.status.isSuccess()) {
                try {
                    val result: DetailedStatsResponse = response.body()
                    ApiResult.Success(result)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError<DetailedStatsResponse>(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    /**
     * Mettre à jour le profil du joueur (username)
     * @param username Nouveau pseudo
     * @return Profil joueur mis à jour
     */
    suspend fun updateProfile(username: String): ApiResult<Player> {
        // PUT on the same /players/me path that getProfile reads with GET; the reply is the
        // updated Player.
        return try {
            val response = client.put("/api/v1/players/me") {
                addAuthHeader()
                // Only the new username is supplied; if it is rejected, the server's status and
                // error message come back through handleError.
                setBody(UpdateProfileRequest(username = username))
            }

            if (response.status.isSuccess()) {
                try {
                    val player = response.body<Player>()
                    ApiResult.Success(player)
                } catch (e: Exception) {
                    // The is-check inside a single catch behaves like a separate
                    // CancellationException clause: cancellation leaves the function, every other
                    // failure becomes an error value.
                    if (e is CancellationException) throw e
                    ApiResult.Error(
                        message = "Erreur de parsing: ${e.message}",
                        kind = NetworkErrorKind.PARSING_FAILED
                    )
                }
            } else {
                handleError(response)
            }
        } catch (e: Exception) {
            // Same pattern at the outer level: exceptions from sending the request or from
            // handleError's first step are turned into CONNECTION_FAILED unless they signal
            // cancellation.
            if (e is CancellationException) throw e
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

    // Fetches the leaderboard; a failed body decode gives a parsing error,
    // any other failure a connection error.
    suspend fun getLeaderboard(limit: Int = 100): ApiResult<List<PlayerStats>> {
        // The limit is put into the query string unchanged, so getLeaderboard() asks for
        // ?limit=100 and getLeaderboard(10) for ?limit=10.
        val path = "/api/v1/players/leaderboard?limit=$limit"
        return try {
            // The statement is assembled by hand from a request builder and run against client, so
            // it still passes through the client's plugins: base URL, JSON content type, timeouts
            // and logging. No bearer header is added.
            val statement = HttpStatement(
                HttpRequestBuilder().apply {
                    url(path)
                    method = HttpMethod.Get
                },
                client
            )
            // execute() without a block reads the whole body before returning, which is why the
            // body can still be decoded after this line.
            val response = statement.execute()

            when {
                response.status.isSuccess() -> {
                    try {
                        // typeOf keeps the element type PlayerStats; List::class alone would lose
                        // it, and the JSON converter needs the full type to pick a serializer for
                        // each element.
                        val list = response.call.bodyNullable(
                            TypeInfo(List::class, typeOf<List<PlayerStats>>())
                        ) as List<PlayerStats>
                        ApiResult.Success(list)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        ApiResult.Error(
                            message = "Erreur de parsing: ${e.message}",
                            kind = NetworkErrorKind.PARSING_FAILED
                        )
                    }
                }
                else -> handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

    // ============================================================
    // PLAYER ENDPOINTS
    // ============================================================

    /**
     * Get current player's levels.
     */
    suspend fun getPlayerLevels(): ApiResult<PlayerLevels> {
        return try {
            val response: HttpResponse = client.get("/api/v1/players/me/levels") {
                // addAuthHeader(this) is the plain-function form of the extension and adds the
                // same headers; both spellings appear throughout the class.
                addAuthHeader(this)
            }
            // Failure branch first, as in getStats; a 2xx reply falls through to decoding into
            // PlayerLevels.
            if (!response.status.isSuccess()) {
                handleError<PlayerLevels>(response)
            } else {
                // Body decoding failures are reported separately from connection failures
                try {
                    val levels: PlayerLevels = response.body()
                    ApiResult.Success(levels)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error(
                        "Erreur de parsing: ${e.message}",
                        kind = NetworkErrorKind.PARSING_FAILED
                    )
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

    // Builds the endpoint, runs the request, parses the body and maps failures to results.
    suspend fun getAdminStats(includeTesters: Boolean = false): ApiResult<AdminStatsResponse> {
        return try {
            // The Boolean is written with its Kotlin string form, so the default call asks for
            // ?includeTesters=false and passing true asks for ?includeTesters=true.
            val response = client.get("/api/v1/admin/stats?includeTesters=$includeTesters") {
                addAuthHeader(this)
            }

            if (response.status.isSuccess()) {
                try {
                    ApiResult.Success(response.body<AdminStatsResponse>())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    /**
     * Sent without the bearer header; only the DefaultRequest headers go out with this request.
     */
    suspend fun getScoreLeaderboard(gameMode: String): ApiResult<List<ScoreLeaderboardEntry>> {
        // Remplace %s dans ton string endpoint par le vrai gameMode
        val finalEndpoint = "/api/v1/leaderboard/%s".replace("%s", gameMode.lowercase())

        return try {
            // The declared type on response has no effect on behaviour; the reply is decoded below
            // as a list of ScoreLeaderboardEntry.
            val response: HttpResponse = client.get(finalEndpoint)

            if (response.status.isSuccess()) {
                try {
                    val leaderboard: List<ScoreLeaderboardEntry> = response.body()
                    ApiResult.Success(leaderboard)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    // Fetches the caller's own scores for a game mode; cancellation is always rethrown.
    suspend fun getPersonalScoreLeaderboard(gameMode: String, limit: Int = 50): ApiResult<List<ScoreLeaderboardEntry>> {
        // Same lowercasing as getScoreLeaderboard; for example gameMode "Classic" gives
        // /api/v1/leaderboard/classic/personal.
        val endpoint = "/api/v1/leaderboard/%s/personal".replace("%s", gameMode.lowercase())

        // With the default limit this becomes /api/v1/leaderboard/classic/personal?limit=50.
        val url = "$endpoint?limit=$limit"
        return try {
            // client.request with the method set to Get inside the block sends the same GET as
            // client.get would, here with the bearer header.
            val response = client.request(url) {
                addAuthHeader(this)

                method = HttpMethod.Get
            }

            if (response.status.isSuccess()) {
                try {
                    val entries = response.body<List<ScoreLeaderboardEntry>>()
                    ApiResult.Success(entries)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    /** GET /api/v1/leaderboard/{gameMode}/friends */
    suspend fun getFriendsScoreLeaderboard(
        gameMode: String
    ): ApiResult<List<ScoreLeaderboardEntry>> {
        // Passing Locale.ROOT explicitly gives the same result as the plain lowercase() used in
        // the two methods above.
        val endpoint = "/api/v1/leaderboard/%s/friends".replace("%s", gameMode.lowercase(Locale.ROOT))
        return try {
            // The one-line block adds the bearer header, since the friends ranking depends on who
            // is asking.
            val response = client.get(endpoint) { addAuthHeader() }
            if (response.status.isSuccess()) {
                // A body that fails to deserialize is reported as a parsing error, not a connection error
                try {
                    ApiResult.Success(response.body<List<ScoreLeaderboardEntry>>())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error(
                        "Erreur de parsing: ${e.message}",
                        kind = NetworkErrorKind.PARSING_FAILED
                    )
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

    /**
     * Posts a score to the leaderboard endpoint and maps the HTTP outcome to an ApiResult.
     * Cancellation is always rethrown.
     */
    suspend fun submitScore(request: SubmitScoreRequest): ApiResult<SubmitScoreResponse> {
        return try {
            val response = client.post("/api/v1/leaderboard/submit") {
                addAuthHeader(this)
                // The request object is serialized as given, through the shared Json instance, so
                // any of its null fields are left out of the body.
                setBody(request)
            }

            if (response.status.isSuccess()) {
                try {
                    // The reply is decoded into SubmitScoreResponse; a 2xx with a body of another
                    // shape becomes PARSING_FAILED.
                    ApiResult.Success(response.body<SubmitScoreResponse>())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error(
                        message = "Erreur de parsing: ${e.message}",
                        kind = NetworkErrorKind.PARSING_FAILED
                    )
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

    /**
     * Retourne le replay d’un score.
     */
    suspend fun getScoreReplay(scoreId: String): ApiResult<ScoreReplayResponse> {
        // scoreId goes into the path unchanged; this call adds no bearer header.
        val path = "/api/v1/leaderboard/replay/%s".replace("%s", scoreId)
        return try {
            val response = client.get(path)
            // This return leaves the whole function with handleError's result, so the decode block
            // below runs only for 2xx replies.
            if (!response.status.isSuccess()) return handleError(response)
            try {
                val data: ScoreReplayResponse = response.body()
                ApiResult.Success(data)
            } catch (e: kotlin.coroutines.cancellation.CancellationException) { throw e }
            catch (e: Exception) { ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED) }
        } catch (e: kotlin.coroutines.cancellation.CancellationException) { throw e }
        catch (e: Exception) { ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED) }
    }

    suspend fun getGameCommentary(scoreId: String): ApiResult<CommentaryResponse> {
        // Builds the path the same way as getScoreReplay, with scoreId inserted unchanged.
        val endpoint = "/api/v1/leaderboard/commentary/%s".replace("%s", scoreId)

        return try {
            // Setting method to Get inside a get block leaves the request a GET; no bearer header
            // is added.
            val response = client.get {
                url(endpoint)
                method = HttpMethod.Get
            }

            if (response.status.isSuccess()) {
                try {
                    val commentary: CommentaryResponse = response.body()
                    ApiResult.Success(commentary)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error(
                        message = "Erreur de parsing: ${e.message}",
                        kind = NetworkErrorKind.PARSING_FAILED
                    )
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

    // ══════════════════════════════════════════════════════════════════
    //  Récupérer la liste des amis
    // ══════════════════════════════════════════════════════════════════
    suspend fun getFriendsList(): ApiResult<List<FriendEntry>> {
        return try {
            // Uses the companion constant; the pending-request call below spells its own path out
            // in full.
            val response = client.get(FRIENDS_ENDPOINT) {
                addAuthHeader(this)
            }

            if (!response.status.isSuccess()) {
                // Returning early keeps the decode step outside any else branch; any exception
                // from the return path still reaches the outer catch.
                return handleError(response)
            }

            try {
                ApiResult.Success(response.body<List<FriendEntry>>())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ApiResult.Error(
                    "Erreur de parsing: ${e.message}",
                    kind = NetworkErrorKind.PARSING_FAILED
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

    // ═══════════════════════════════════════════════════
    // FRIEND REQUEST METHODS
    // ═══════════════════════════════════════════════════

    suspend fun getPendingFriendRequests(): ApiResult<List<FriendEntry>> {
        return try {
            // Pending requests decode into FriendEntry too, the same element type as the friends
            // list.
            val response = client.get("/api/v1/friends/requests") {
                addAuthHeader(this)
            }
            if (response.status.isSuccess()) {
                try {
                    ApiResult.Success(response.body<List<FriendEntry>>())
                } catch (e: CancellationException) {
                    // Cancellation must reach the caller, not turn into an error result
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    // Friends
    suspend fun sendFriendRequest(toPlayerId: String): ApiResult<Unit> {
        return try {
            // The target player id travels in the request body, while accept and decline put the
            // request id in the path.
            val response = client.post("/api/v1/friends/request") {
                addAuthHeader(this)
                setBody(SendFriendRequest(toPlayerId))
            }
            // Any 2xx counts as success and the body is never read, so an empty or unexpected body
            // cannot produce a parsing error here.
            if (response.status.isSuccess()) {
                ApiResult.Success(Unit)
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    /**
     * POST /api/v1/friends/accept/{requestId}
     */
    suspend fun acceptFriendRequest(requestId: String): ApiResult<Unit> {
        return try {
            // requestId is inserted into the path as given.
            val response = client.post("/api/v1/friends/accept/$requestId") {
                addAuthHeader()
                // A body is still set on this POST even though the id is in the path; it is
                // serialized through the same Json instance as every other body.
                setBody(EmptyRequest)
            }
            if (response.status.isSuccess()) {
                ApiResult.Success(Unit)
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

    suspend fun declineFriendRequest(requestId: String): ApiResult<Unit> {
        return try {
            // The template replacement produces the same kind of path as acceptFriendRequest's
            // string interpolation, for example /api/v1/friends/decline/42 for requestId "42".
            val response = client.post(
                "/api/v1/friends/decline/%s".replace("%s", requestId)
            ) {
                addAuthHeader()
                setBody(EmptyRequest)
            }
            // The explicit Unit type argument makes handleError's error value match the
            // ApiResult<Unit> produced by the success branch.
            if (response.status.isSuccess()) ApiResult.Success(Unit) else handleError<Unit>(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    suspend fun removeFriend(friendId: String): ApiResult<Unit> {
        // Delegates to the shared delete helper with auth turned on, so the status handling
        // matches the other DELETE calls.
        return delete("/api/v1/friends/$friendId", auth = true)
    }

    /**
     * Search for players by query string
     * Returns list of matching players
     */
    suspend fun searchPlayers(query: String): ApiResult<List<PlayerSearchResult>> {
        // encodeURLParameter percent-encodes the query so spaces and reserved characters cannot
        // break the URL: "jean dupont" is sent as q=jean%20dupont, and an ampersand is encoded
        // instead of starting a new parameter.
        val endpoint = "/api/v1/friends/search?q=${query.encodeURLParameter()}"
        return try {
            val response = client.get(endpoint) {
                addAuthHeader(this)
            }

            if (!response.status.isSuccess()) {
                // Early return on failure, as in getFriendsList; only a 2xx reply reaches the
                // decode step.
                return handleError(response)
            }

            try {
                val results = response.body<List<PlayerSearchResult>>()
                ApiResult.Success(results)
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e // Don't catch cancellation
            } catch (e: Exception) {
                ApiResult.Error(
                    message = "Erreur de parsing: ${e.message}",
                    kind = NetworkErrorKind.PARSING_FAILED
                )
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e // Don't catch cancellation, let it propagate
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

    /**
     * Retourne les paramètres du jeu pour ce joueur.
     *
     * - 200 : Success(PlayerSettings)
     */
    suspend fun getSettings(): ApiResult<PlayerSettings> {
        return try {
            // Reads the settings with the bearer header; the reply body is decoded into
            // PlayerSettings.
            val response = client.get("/api/v1/players/me/settings") {
                addAuthHeader()
            }

            if (response.status.isSuccess()) {
                try {
                    val raw = response.body<PlayerSettings>()
                    ApiResult.Success(raw)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}",
                        kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    /**
     * Every parameter is nullable and passed straight into the request. Because explicitNulls is
     * off, null fields are left out of the JSON entirely, so a call with only moveConfirmation =
     * true sends {"moveConfirmation":true} and leaves the other settings out of the request.
     */
    suspend fun updateSettings(
        moveConfirmation: Boolean?,
        botDifficulty: String?,
        notifyDuelSearch: Boolean?,
        notifyGameInvitations: Boolean?,
        notifyYourTurn: Boolean?,
        useClassicDice: Boolean?,
        playgamesAutoConnect: Boolean?,
        selectedDiceColor: String?,
        language: String?,
        showAnalysis: Boolean?
    ): ApiResult<PlayerSettings> {
        return try {
            val response: HttpResponse = client.put("/api/v1/players/me/settings") {
                addAuthHeader()
                setBody(
                    UpdateSettingsRequest(
                        moveConfirmation = moveConfirmation,
                        botDifficulty = botDifficulty,
                        notifyDuelSearch = notifyDuelSearch,
                        notifyGameInvitations = notifyGameInvitations,
                        notifyYourTurn = notifyYourTurn,
                        useClassicDice = useClassicDice,
                        playgamesAutoConnect = playgamesAutoConnect,
                        selectedDiceColor = selectedDiceColor,
                        language = language,
                        showAnalysis = showAnalysis
                    )
                )
            }

            if (response.status.isSuccess()) {
                // This return leaves the function from inside the outer try, so the handleError
                // call below is reached only for statuses outside 2xx.
                return try {
                    val settings: PlayerSettings = response.body()
                    ApiResult.Success(settings)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            }

            handleError(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

	// ==================== Games Endpoints ====================

	suspend fun createGame(type: String, gameType: String? = null): ApiResult<Game> {
		return try {
			// Builds the POST in block form, with the path set via url() alongside the headers and
			// body.
			val response = client.post {
				url("/api/v1/games")
				addAuthHeader()
				// When gameType is null it is omitted from the JSON body rather than sent as null,
				// because of the explicitNulls setting.
				setBody(CreateGameRequest(type = type, gameType = gameType))
			}

			if (response.status.isSuccess()) {
				try {
					val game: Game = response.body()
					ApiResult.Success(game)
				} catch (e: CancellationException) {
					// Cancellation must reach the caller's coroutine
					throw e
				} catch (e: Exception) {
					ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
				}
			} else {
				handleError(response)
			}
		} catch (e: CancellationException) {
			throw e
		} catch (e: Exception) {
			ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
		}
	}

	/**
	 * Shortcut that creates a game of type FRIENDS with gameType left null, so that field is not
	 * sent at all.
	 */
	suspend fun createFriendsGame(): ApiResult<Game> = createGame("FRIENDS")

    // ==================== GAMES ====================

    suspend fun getGame(gameId: String): ApiResult<Game> {
        return try {
            // gameId is interpolated into the path unchanged.
            val response = client.get("/api/v1/games/$gameId") {
                addAuthHeader()
            }

            if (!response.status.isSuccess()) {
                // Exits with the mapped error for non-2xx replies; the try below is reached only
                // on success.
                return handleError(response)
            }

            try {
                val game = response.body<Game>()
                ApiResult.Success(game)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
            }

        } catch (e: CancellationException) {
            throw e  // Propager l'annulation
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    /**
     * Rejoint une partie privée à l'aide de son code
     */
    suspend fun joinPrivateGame(code: String): ApiResult<Game> {
        return try {
            // The code is sent in the JSON body rather than the URL; a rejected code comes back as
            // the error result built by handleError.
            val response: HttpResponse = client.post("/api/v1/games/join") {
                addAuthHeader()
                setBody(JoinGameRequest(code))
            }
            if (!response.status.isSuccess()) {
                handleError(response)
            } else {
                try {
                    ApiResult.Success(response.body<Game>())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error(
                        message = "Erreur de parsing: ${e.message}",
                        kind = NetworkErrorKind.PARSING_FAILED
                    )
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

    suspend fun getGameHistory(limit: Int = 20): ApiResult<List<Game>> {
        return try {
            // The limit goes into the query string unchanged; the default call requests ?limit=20.
            val response = client.get("/api/v1/games/history?limit=$limit") {
                addAuthHeader(this)
            }
            
            if (response.status.isSuccess()) {
                try {
                    val games = response.body<List<Game>>()
                    ApiResult.Success(games)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    /**
     * Obtenir les parties actives
     */
    suspend fun getActiveGames(): ApiResult<List<Game>> {
        return try {
            // Returns the list as decoded; an empty JSON array gives Success with an empty list,
            // not an error.
            val response = client.get("/api/v1/games/active") {
                addAuthHeader(this)
            }

            if (response.status.isSuccess()) {
                try {
                    val games = response.body<List<Game>>()
                    ApiResult.Success(games)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    // ============ ACTIVE DUEL ============
    /**
     * Récupère le duel actif du joueur.
     *
     * Endpoint: GET /api/v1/games/active-duel
     * Auth: Requis
     *
     * @return ApiResult<Game?> - null si aucun duel actif (204), sinon le duel actif
     */
    suspend fun getActiveDuel(): ApiResult<Game?> {
        return try {
            val response = client.get("/api/v1/games/active-duel") {
                addAuthHeader()
            }
            when {
                // 204 falls inside the success range, so it has to be tested before isSuccess. If
                // the order were swapped, a 204 reply with its empty body would reach body<Game>()
                // and come back as PARSING_FAILED instead of Success(null).
                response.status == HttpStatusCode.NoContent -> ApiResult.Success(null)
                response.status.isSuccess() -> {
                    try {
                        ApiResult.Success(response.body<Game>())
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                    }
                }
                else -> handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    /**
     * Forfeits a game in progress.
     * POST /api/v1/games/{id}/forfeit
     *
     * @param gameId ID of the game to forfeit.
     * @return ApiResult.Success(Unit), or ApiResult.Error on failure.
     */
    suspend fun forfeitGame(gameId: String): ApiResult<Unit> {
        return try {
            // The game id is placed into the path by template replacement; the POST carries a body
            // even though the id is in the URL.
            val response = client.post("/api/v1/games/%s/forfeit".replace("%s", gameId)) {
                addAuthHeader()
                setBody(EmptyRequest)
            }
            // The reply body is ignored, so any 2xx is reported as a successful forfeit.
            if (response.status.isSuccess()) ApiResult.Success(Unit) else handleError(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    suspend fun getMatchmakingStats(): ApiResult<MatchmakingStats> {
        return try {
            // prepareGet followed by execute() without a block reads the full body before
            // returning, so it can be decoded afterwards. No bearer header is added to this
            // request.
            val response: HttpResponse = client.prepareGet("/api/v1/games/matchmaking/stats").execute()

            if (response.status.isSuccess()) {
                try {
                    val stats = response.body<MatchmakingStats>()
                    ApiResult.Success(stats)
                } catch (e: CancellationException) {
                    // Propager l'annulation
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error(
                        message = "Erreur de parsing: ${e.message}",
                        kind = NetworkErrorKind.PARSING_FAILED
                    )
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            // Propager l'annulation
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

    /**
     * Sauvegarde l'état de la partie.
     */
    suspend fun saveGameState(request: SaveGameStateRequest): ApiResult<Unit> {
        return try {
            // This path sits under /api/game-state, not under /api/v1 like most endpoints; it
            // still resolves against the same base URL.
            val response = client.post("/api/game-state/save") {
                addAuthHeader(this)
                setBody(request)
            }
            // A 2xx means saved; the reply body is not read.
            if (response.status.isSuccess()) {
                ApiResult.Success(Unit)
            } else {
                handleError<Unit>(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

    // ── Game State ──────────────────────────────────────────────────────

    /**
     * Récupère les parties sauvegardées actives de l'utilisateur.
     * @param gameType Filtre optionnel par type de jeu
     */
    suspend fun getActiveGameStates(
        gameType: String? = null
    ): ApiResult<List<SavedGameSummaryResponse>> {
        // With gameType "YAMS" the request goes to /api/game-state/active?gameType=YAMS; with null
        // the query part is left off entirely. The value is not encoded or lowercased.
        val url = if (gameType != null) {
            "/api/game-state/active?gameType=$gameType"
        } else {
            "/api/game-state/active"
        }
        return try {
            val response = client.get(url) { addAuthHeader() }
            if (response.status.isSuccess()) {
                try {
                    ApiResult.Success(response.body<List<SavedGameSummaryResponse>>())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    // ===== State =====
    suspend fun getGameState(sessionId: String): ApiResult<GameStateResponse> {
        // Uses the reified get helper, which decodes into GameStateResponse because the return
        // type fixes T.
        return get("/api/game-state/%s".replace("%s", sessionId), auth = true)
    }

    suspend fun deleteGameState(sessionId: String): ApiResult<Unit> {
        // Same path as getGameState, but sent as DELETE through the shared delete helper.
        return delete("/api/game-state/%s".replace("%s", sessionId), auth = true)
    }

    // ========== ENDPOINTS GAMES ==========

    /**
     * Défie un ami dans un jeu spécifique
     */
    suspend fun challengeFriend(friendId: String, gameType: String): ApiResult<ChallengeResponse> {
        return try {
            // The endpoint and body are built inside the try, so even a failure while building the
            // request object is reported as an error value.
            val endpoint = "/api/v1/games/challenge"
            // Arguments are passed by position: friend id first, then game type.
            val body = ChallengeRequest(friendId, gameType)

            val response = client.post(endpoint) {
                addAuthHeader(this)
                setBody(body)
            }

            if (response.status.isSuccess()) {
                try {

                    // The reply is decoded into ChallengeResponse, not Game.
                    val responseBody = response.body<ChallengeResponse>()
                    ApiResult.Success(responseBody)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error(
                        message = "Erreur de parsing: ${e.message}",
                        kind = NetworkErrorKind.PARSING_FAILED
                    )
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            // Cancellation must reach the caller's coroutine
            throw e
        } catch (e: Exception) {

            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

    // Sends the invite-link request and maps the body or any failure to an ApiResult;
    // cancellation is always passed on.
    suspend fun createInviteLink(gameType: String): ApiResult<InviteLinkResponse> {
        return try {
            // Only the game type is sent; the server's reply is decoded into InviteLinkResponse.
            val response: HttpResponse = client.post("/api/v1/games/invite-link") {
                addAuthHeader(this)
                setBody(InviteLinkRequest(gameType))
            }
            if (response.status.isSuccess()) {
                try {
                    ApiResult.Success(response.body<InviteLinkResponse>())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error(
                        message = "Erreur de parsing: ${e.message}",
                        kind = NetworkErrorKind.PARSING_FAILED
                    )
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

    /**
     * Fetches the game invitations received by the authenticated user.
     * Body decoding failures are reported as parsing errors, any other failure as a connection error.
     */
    suspend fun getReceivedInvitations(): ApiResult<List<GameInvitation>> {
        return try {
            val response = client.get("/api/v1/games/invitations/received") {
                addAuthHeader()
            }

            if (response.status.isSuccess()) {
                try {
                    ApiResult.Success(response.body<List<GameInvitation>>())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e // Important pour la coroutine cancellation
        } catch (e: Exception) {
            // The explicit return inside this catch exits with the same value the try expression
            // would have produced, so it behaves like the other methods.
            return ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    // ==================== Games ====================

    suspend fun getSentInvitations(): ApiResult<List<GameInvitation>> {
        return try {
            val response = client.get("/api/v1/games/invitations/sent") {
                addAuthHeader(this)
            }
            
            when {
                // The when has just two branches, success and everything else, so it behaves like
                // an if/else on isSuccess.
                response.status.isSuccess() -> {
                    try {
                        val invitations: List<GameInvitation> = response.body()
                        ApiResult.Success(invitations)
                    } catch (e: CancellationException) {
                        // Let coroutine cancellation propagate
                        throw e
                    } catch (e: Exception) {
                        ApiResult.Error(
                            message = "Erreur de parsing: ${e.message}",
                            kind = NetworkErrorKind.PARSING_FAILED
                        )
                    }
                }
                else -> {
                    handleError(response)
                }
            }
        } catch (e: CancellationException) {
            // Let coroutine cancellation propagate
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

    // ==================== Games ====================

    suspend fun acceptInvitation(invitationId: String): ApiResult<Game> {
        return try {
            // Unlike declineInvitation, the reply body is decoded, and the Game it returns is
            // handed to the caller.
            val response = client.post("/api/v1/games/invitations/$invitationId/accept") {
                addAuthHeader()
                setBody(EmptyRequest)
            }
            if (response.status.isSuccess()) {
                try {
                    ApiResult.Success(response.body<Game>())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            // Coroutine cancellation must propagate instead of being reported as a connection error
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    suspend fun cancelInvitation(invitationId: String): ApiResult<Unit> {
        // Cancelling an invitation is a DELETE on the invitation's path, while declining it below
        // is a POST to its decline path.
        return delete("/api/v1/games/invitations/%s".replace("%s", invitationId), auth = true)
    }

    suspend fun declineInvitation(invitationId: String): ApiResult<Unit> {
        return try {
            // The invitation id is inserted by template replacement into the path before /decline.
            val response = client.post("/api/v1/games/invitations/%s/decline".replace("%s", invitationId)) {
                addAuthHeader(this)
                setBody(EmptyRequest)
            }
            if (response.status.isSuccess()) {
                ApiResult.Success(Unit)
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The second positional argument is passed as null; the kind is still
            // CONNECTION_FAILED.
            ApiResult.Error("Erreur de connexion: ${e.message}", null, NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    suspend fun getSubscription(): ApiResult<SubscriptionResponse> {
        return try {
            val response =
                client.request {
                    url("/api/v1/subscriptions")
                    addAuthHeader()
                    method = HttpMethod.Get
                }

            if (response.status.isSuccess()) {
                try {
                    ApiResult.Success(response.body<SubscriptionResponse>())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", null, NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", null, NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    /** Sends a purchase to the server for verification and returns the subscription state. */
    suspend fun verifyPurchase(
        purchaseToken: String,
        productId: String,
        platform: String = "android"
    ): ApiResult<SubscriptionResponse> {
        return try {
            val response = client.post("/api/v1/subscriptions/verify") {
                addAuthHeader()
                // The body carries the token, product id and platform; the platform defaults to
                // "android" when the caller gives none.
                setBody(VerifyPurchaseRequest(purchaseToken, productId, platform))
            }
            if (response.status.isSuccess()) {
                try {
                    // On success the server's reply is decoded into SubscriptionResponse, the same
                    // type getSubscription returns.
                    ApiResult.Success(response.body<SubscriptionResponse>())
                } catch (e: CancellationException) { throw e } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", null, NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", null, NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    // === Abonnement ===

    suspend fun getSubscriptionDetails(): ApiResult<SubscriptionDetails> {
        // The token is checked once before the request. When it is null, addAuthHeader is skipped
        // entirely, so neither the Accept nor the Authorization header is added, while
        // DefaultRequest still sets the JSON content type.
        val hasToken = tokenProvider.getToken() != null

        return try {
            val endpoint = ENDPOINT_SUBSCRIPTION_DETAILS
            val response = client.get(endpoint) {
                if (hasToken) addAuthHeader()
            }

            if (response.status.isSuccess()) {
                try {
                    val body = response.body<SubscriptionDetails>()
                    ApiResult.Success(body)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    // === Helpers ===

    private fun HttpRequestBuilder.addAuthHeader() {
        // Repeats the content type already set by DefaultRequest; this does no harm.
        contentType(ContentType.Application.Json)
        // Asks the server for JSON replies; only requests that call this helper send an Accept
        // header.
        accept(ContentType.Application.Json)
        // A null token adds no Authorization header and the request is still sent; a token value
        // abc becomes the header value "Bearer abc".
        tokenProvider.getToken()?.let { header(HttpHeaders.Authorization, "Bearer $it") }
    }

    /**
     * The extension above compiles to a JVM method taking HttpRequestBuilder as its first
     * parameter, the same signature as this one; the JvmName keeps the two apart on the JVM while
     * callers can use either form.
     */
    @JvmName("addAuthHeaderTo")
    private fun addAuthHeader(builder: HttpRequestBuilder) = builder.addAuthHeader()

    /**
     * POST /api/v1/players/me/fcm-token
     * Enregistre le token FCM Firebase du joueur sur le serveur.
     */
    suspend fun registerFcmToken(fcmToken: String): ApiResult<Unit> =
        try {
            // Sends the FCM token with the bearer header; the reply body is ignored and any 2xx
            // counts as registered.
            val response = client.post("/api/v1/players/me/fcm-token") {
                addAuthHeader()
                setBody(FcmTokenRequest(fcmToken))
            }
            if (response.status.isSuccess()) ApiResult.Success(Unit)
            else handleError(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }

    /**
     * Send player heartbeat.
     *
     * @param inForeground Whether the app is in foreground
     * @return Result containing heartbeat response
     */
    suspend fun sendHeartbeat(inForeground: Boolean): ApiResult<HeartbeatResponse> {
        return try {
            // inForeground is sent as given; the reply is decoded into HeartbeatResponse for the
            // caller.
            val response = client.post("/api/v1/players/heartbeat") {
                addAuthHeader()
                setBody(HeartbeatRequest(inForeground = inForeground))
            }
            if (response.status.isSuccess()) {
                try {
                    val heartbeat = response.body<HeartbeatResponse>()
                    ApiResult.Success(heartbeat)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error(
                        message = "Erreur de parsing: ${e.message}",
                        kind = NetworkErrorKind.PARSING_FAILED,
                    )
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED,
            )
        }
    }

    // ==================== DUELS ====================

    /**
     * Récupère les statistiques de duels
     */
    suspend fun getDuelStats(): ApiResult<DuelStatsResponse> {
        return try {
            // Reads the duel statistics with the bearer header; on success the decoded
            // DuelStatsResponse is returned.
            val response = client.get("/api/v1/duels/stats") {
                addAuthHeader()
            }

            if (response.status.isSuccess()) {
                // A reply that cannot be decoded is reported as a parsing error, not a connection error
                try {
                    val data: DuelStatsResponse = response.body()
                    ApiResult.Success(data)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error(
                        message = "Erreur de parsing: ${e.message}",
                        kind = NetworkErrorKind.PARSING_FAILED
                    )
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

    /**
     * Soumet le résultat d'une partie contre un adversaire bot au serveur.
     *
     * Retourne les stats de duel mises à jour.
     *
     * @param request Données de la partie
     */
    suspend fun submitBotDuelResult(
        request: BotDuelResultRequest
    ): ApiResult<DuelStatsResponse> {
        return try {
            // The caller's request object is serialized as passed; the server replies with the
            // updated duel stats.
            val response = client.post("/api/v1/duels/bot-result") {
                addAuthHeader()
                setBody(request)
            }

            if (response.status.isSuccess()) {
                try {
                    // Same response type as getDuelStats, so the caller can show the updated
                    // numbers without a second request.
                    ApiResult.Success(
                        response.body<DuelStatsResponse>()
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error(
                        "Erreur de parsing: ${e.message}",
                        kind = NetworkErrorKind.PARSING_FAILED
                    )
                }
            } else {
                handleError(response)
            }

        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

    // Fetches the achievement statistics; failures are reported as ApiResult.Error,
    // while coroutine cancellation is passed on.
    suspend fun getAchievementStats(): ApiResult<AchievementStatsResponse> {
        val endpoint = "/api/v1/achievements/stats"

        return try {
            // Block-form GET: the path and the auth headers are set inside the builder.
            val response = client.get {
                url(endpoint)
                addAuthHeader()
            }

            if (response.status.isSuccess()) {
                try {
                    val result: AchievementStatsResponse = response.body()
                    ApiResult.Success(result)
                } catch (e: Exception) {
                    // A single catch with an is-check: cancellation is rethrown, any other decode
                    // failure becomes PARSING_FAILED.
                    if (e is CancellationException) throw e
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    /**
     * Envoie une notification de match (duel/partie) au serveur.
     *
     * @param gameTypes Liste des jeux joués lors du match
     * @return ApiResult contenant la réponse du serveur ou une erreur
     */
    suspend fun sendDuelNotification(gameTypes: List<String>): ApiResult<DuelNotificationResponse> {
        val endpoint = "/api/v1/games/duel-notification"
        
        // The try is used as a statement here, so each branch needs its own explicit return; the
        // result is the same as the try expressions elsewhere.
        try {
            // Wraps the list of game types as given; an empty list is sent the same way, without a
            // check.
            val requestBody = DuelNotificationRequest(gameTypes)
            
            val response: HttpResponse = client.post {
                url(endpoint)
                addAuthHeader()
                setBody(requestBody)
            }
            
            if (response.status.isSuccess()) {
                // Essayer de désérialiser la réponse
                return try {
                    val data = response.body<DuelNotificationResponse>()
                    ApiResult.Success(data)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // En cas d'échec de désérialisation, retourner une erreur de parsing
                    ApiResult.Error(
                        message = "Erreur de parsing: ${e.message}",
                        kind = NetworkErrorKind.PARSING_FAILED
                    )
                }
            } else {
                return handleError(response)
            }
            
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

    /**
     * Sauvegarde le cache de partie sur le serveur.
     */
    suspend fun saveGameCache(request: SaveGameCacheRequest): ApiResult<Unit> {
        return try {
            // Saving the cache is a PUT on the collection path; the reply body is not read.
            val response = client.put("/api/v1/game-cache") {
                addAuthHeader()
                setBody(request)
            }

            if (response.status.isSuccess()) {
                ApiResult.Success(Unit)
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

    suspend fun getGameCacheList(): ApiResult<List<GameCacheSummaryResponse>> {
        return try {
            // Construction de la requête avec l'en-tête d'authentification
            val response = client.get {
                // addAuthHeader(this) and addAuthHeader() add the same headers; this block uses
                // the explicit form.
                url("/api/v1/game-cache")
                addAuthHeader(this)
            }

            if (response.status.isSuccess()) {
                try {
                    val data: List<GameCacheSummaryResponse> = response.body()
                    ApiResult.Success(data)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    // ==================== CACHE ====================

    /**
     * Récupère les détails du cache pour un jeu
     */
    suspend fun getGameCache(gameId: String): ApiResult<GameCacheDetailResponse> {
        val endpoint = "/api/v1/game-cache/%s".replace("%s", gameId)
        // apiCall only adds the outer catch; the status check, decoding and parsing error mapping
        // are still done inside the block. Because apiCall is inline, the suspend call to
        // client.get is allowed inside this lambda.
        return apiCall<GameCacheDetailResponse> {
            val response = client.get(endpoint) {
                addAuthHeader()
            }

            if (!response.status.isSuccess()) {
                handleError<GameCacheDetailResponse>(response)
            } else {
                try {
                    ApiResult.Success(response.body<GameCacheDetailResponse>())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error(
                        message = "Erreur de parsing: ${e.message}",
                        kind = NetworkErrorKind.PARSING_FAILED
                    )
                }
            }
        }
    }

    /**
     * Supprime le cache d'un jeu
     */
    suspend fun deleteGameCache(gameId: String): ApiResult<Unit> {
        val endpoint = "/api/v1/game-cache/%s".replace("%s", gameId)
        // The second argument turns on auth for the delete helper.
        return delete(endpoint, true)
    }

    /**
     * Sends exactly the same DELETE as deleteGameCache.
     */
    suspend fun clearGameCache(gameId: String): ApiResult<Unit> = deleteGameCache(gameId)

    // ==================== HELPERS PRIVÉS ====================

    /**
     * Wrapper générique pour gérer les appels API et les erreurs.
     * Les annulations de coroutine sont relancées telles quelles.
     */
    private inline fun <T> apiCall(block: () -> ApiResult<T>): ApiResult<T> {
        // Runs the block in place, since the function is inline. Cancellation passes through, and
        // any other exception the block throws becomes a CONNECTION_FAILED error; results the
        // block returns itself, errors included, are passed on unchanged.
        return try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

    // ─── Helpers privés ────────────────────────────────────────────────────────

    private suspend inline fun <reified T> get(endpoint: String, auth: Boolean): ApiResult<T> {
        // T is reified so body<T>() can decode into the exact type the caller's return type asks
        // for, as in getGameState.
        return try {
            val response: HttpResponse = client.get(endpoint) {
                // With auth false the request carries only the DefaultRequest headers.
                if (auth) addAuthHeader(this)
            }
            if (response.status.isSuccess()) {
                try {
                    ApiResult.Success(response.body<T>())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    private suspend inline fun <reified T, reified R> post(
        endpoint: String,
        body: T,
        auth: Boolean
    ): ApiResult<R> {
        return try {
            val response: HttpResponse = client.post(endpoint) {
                setBody(body)
                if (auth) addAuthHeader(this)
            }
            if (response.status.isSuccess()) {
                try {
                    ApiResult.Success(response.body<R>())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    // Variante sans réponse typée — pour les POSTs qui ne retournent rien d'utile
    private suspend inline fun <reified T> postUnit(
        endpoint: String,
        body: T,
        auth: Boolean
    ): ApiResult<Unit> {
        return try {
            val response: HttpResponse = client.post(endpoint) {
                setBody(body)
                if (auth) addAuthHeader(this)
            }
            if (response.status.isSuccess()) ApiResult.Success(Unit)
            else handleError(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    private suspend inline fun <reified T, reified R> put(
        endpoint: String,
        body: T,
        auth: Boolean
    ): ApiResult<R> {
        return try {
            val response: HttpResponse = client.put(endpoint) {
                setBody(body)
                if (auth) addAuthHeader(this)
            }
            if (response.status.isSuccess()) {
                try {
                    ApiResult.Success(response.body<R>())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ApiResult.Error("Erreur de parsing: ${e.message}", kind = NetworkErrorKind.PARSING_FAILED)
                }
            } else {
                handleError(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error("Erreur de connexion: ${e.message}", kind = NetworkErrorKind.CONNECTION_FAILED)
        }
    }

    private suspend inline fun <reified T> putUnit(
        endpoint: String,
        body: T,
        requiresAuth: Boolean
    ): ApiResult<Unit> {
        return try {
            val response = client.put(endpoint) {
                if (requiresAuth) {
                    addAuthHeader()
                }
                setBody(body)
            }
            if (response.status.isSuccess()) {
                ApiResult.Success(Unit)
            } else {
                handleError<Unit>(response)
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

    /**
     * Shared by every DELETE in the class: success ignores the body, failures go through
     * handleError, and only cancellation escapes.
     */
    private suspend fun delete(
        endpoint: String,
        auth: Boolean
    ): ApiResult<Unit> {
        return try {
            // The auth headers are added only when auth is true; every caller in this class passes
            // true.
            val response = client.delete(endpoint) {
                if (auth) {
                    addAuthHeader()
                }
            }
            if (response.status.isSuccess()) {
                ApiResult.Success(Unit)
            } else {
                handleError<Unit>(response)
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Erreur de connexion: ${e.message}",
                kind = NetworkErrorKind.CONNECTION_FAILED
            )
        }
    }

    private suspend inline fun <reified T> handleResponse(
        response: io.ktor.client.statement.HttpResponse
    ): ApiResult<T> {
        return if (response.status.isSuccess()) {
            try {
                ApiResult.Success(response.body<T>())
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                ApiResult.Error(
                    message = "Erreur de parsing: ${e.message}",
                    kind = NetworkErrorKind.PARSING_FAILED
                )
            }
        } else {
            handleError<T>(response)
        }
    }

    /**
     * Builds the error value for any non-2xx reply; it never returns Success. The unauthorized
     * handler runs before the body is read, and an exception it throws falls outside the try
     * below, reaching the calling method's outer catch as CONNECTION_FAILED.
     */
    private suspend fun <T> handleError(
        response: io.ktor.client.statement.HttpResponse
    ): ApiResult<T> {
        // A new handler is created for each failed response and given this ApiClient.
        UnauthorizedResponseHandler(this).handle(response)
        return try {
            // Reads the body as text once; the same string is parsed below and, if needed, used as
            // the message itself.
            val errorBody = response.bodyAsText()
            // Parsing uses the shared Json, so unknown fields in the error body are ignored rather
            // than causing a failure.
            val errorResponse = json.decodeFromString<ErrorResponse>(errorBody)
            // Picks the first non-null value: the error field, then the message field, then the
            // raw body if non-empty. For a 404 whose body is {"error":"Game not found"}, the
            // result is Error(message = "Game not found", code = 404).
            val message = errorResponse.error ?: errorResponse.message
                ?: errorBody.takeIf { it.isNotEmpty() }

            // Only this branch leaves kind to the default of ApiResult.Error; the other two
            // branches set it explicitly.
            if (message != null) {
                ApiResult.Error(
                    message = message,
                    code = response.status.value
                )
            } else {
                ApiResult.Error(
                    message = "Erreur inconnue",
                    code = response.status.value,
                    kind = NetworkErrorKind.UNKNOWN
                )
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            // Cancellation while reading the body is rethrown like everywhere else; other
            // failures, such as a body that is not a JSON object, keep only the status code, so a
            // plain-text 502 becomes "Erreur 502" with kind HTTP_STATUS.
            throw e
        } catch (e: Exception) {
            // Corps illisible ou non conforme : on ne garde que le code HTTP
            ApiResult.Error(
                message = "Erreur ${response.status.value}",
                code = response.status.value,
                kind = NetworkErrorKind.HTTP_STATUS
            )
        }
    }

    /**
     * Closes the shared HttpClient and frees its engine resources; with Ktor, a closed client
     * cannot be used again, so this belongs at the end of the ApiClient's life.
     */
    fun close() {
        client.close()
    }
}
