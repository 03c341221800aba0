/*
 * Holds the client's server settings in one shared singleton: a changeable base URL, fixed
 * endpoint paths, minimum scores per game mode and timeouts. BASE_URL starts on the development
 * host. setEnvironment picks the production or development host, then lets the zenvinex.apiUrl
 * system property override that choice, and setBaseUrlForTesting replaces the URL outright. Paths
 * that contain %s are format templates to be filled with an id. getWebSocketUrl builds the socket
 * address from whatever BASE_URL holds when it is called, so the environment should be set before
 * socket URLs are built.
 */
package net.syveria.chris.zenvinex.network

object ApiConfig {
    private const val BASE_URL_PROD = "https://api.dicegame.example"
    private const val BASE_URL_DEV = "https://dev.dicegame.example"

    /**
     * Only the setters below can change this value, and the last setter called wins.
     */
    var BASE_URL = BASE_URL_DEV
        private set

    /**
     * Configure l'environnement API
     * @param isProduction true pour la production, false pour le développement
     */
    fun setEnvironment(isProduction: Boolean) {
        // The system property is read after the flag, so a supplied -Dzenvinex.apiUrl wins over
        // both hosts; when the property is absent, the flag's choice stays.
        BASE_URL = if (isProduction) BASE_URL_PROD else BASE_URL_DEV
        // -Dzenvinex.apiUrl=http://127.0.0.1:PORT points the REST and WebSocket calls at that server.
        System.getProperty("zenvinex.apiUrl")?.let { BASE_URL = it }
    }

    /**
     * Configure une URL de base personnalisée pour les tests
     * ⚠️ NE PAS UTILISER EN PRODUCTION
     */
    fun setBaseUrlForTesting(url: String) {
        BASE_URL = url
    }

    // Game modes
    const val MODE_ZENVINEX = "ZENVINEX"
    const val MODE_CLASSIC = "CLASSIC"
    const val MODE_ALLER_RETOUR = "ALLER_RETOUR"

    // Minimum valid score per game mode
    const val MIN_SCORE_ZENVINEX = 800
    const val MIN_SCORE_CLASSIC = 150
    const val MIN_SCORE_ALLER_RETOUR = 300

    /**
     * Matching ignores case because the mode is uppercased first, so "classic" gives 150; a null
     * mode or any unknown mode gets the default floor of 100.
     */
    fun getMinScoreForMode(gameMode: String?): Int = when (gameMode?.uppercase()) {
        MODE_ZENVINEX -> MIN_SCORE_ZENVINEX
        MODE_CLASSIC -> MIN_SCORE_CLASSIC
        MODE_ALLER_RETOUR -> MIN_SCORE_ALLER_RETOUR
        else -> 100
    }

    /**
     * The bound is inclusive: for "ALLER_RETOUR", a score of 300 is valid and 299 is not.
     */
    fun isScoreValid(gameMode: String?, score: Int): Boolean = score >= getMinScoreForMode(gameMode)

    // Timeouts
    const val CONNECT_TIMEOUT = 15_000L  // 15 secondes
    const val READ_TIMEOUT = 30_000L     // 30 secondes
    const val WRITE_TIMEOUT = 30_000L    // 30 secondes

    // API Endpoints
    const val AUTH_REGISTER = "/api/v1/auth/register"
    const val AUTH_LOGIN = "/api/v1/auth/login"
    const val AUTH_GOOGLE = "/api/v1/auth/google"
    const val AUTH_LINK_PLAYGAMES = "/api/v1/auth/link-playgames"

    const val PLAYERS_ME = "/api/v1/players/me"
    const val PLAYERS_STATS = "/api/v1/players/me/stats"
    const val PLAYERS_STATS_DETAILED = "/api/v1/players/me/stats/detailed"
    const val PLAYERS_SETTINGS = "/api/v1/players/me/settings"
    const val PLAYERS_LEVELS = "/api/v1/players/me/levels"
    const val PLAYERS_LEADERBOARD = "/api/v1/players/leaderboard"
    const val PLAYERS_FCM_TOKEN = "/api/v1/players/me/fcm-token"
    const val PLAYERS_HEARTBEAT = "/api/v1/players/heartbeat"

    const val ADMIN_STATS = "/api/v1/admin/stats"

    const val GAMES = "/api/v1/games"
    const val GAMES_JOIN = "/api/v1/games/join"
    const val GAMES_HISTORY = "/api/v1/games/history"
    const val GAMES_ACTIVE = "/api/v1/games/active"
    const val GAMES_ACTIVE_DUEL = "/api/v1/games/active-duel"
    /**
     * %s is a format placeholder for an id; formatting with "g1" yields /api/v1/games/g1/forfeit.
     */
    const val GAMES_FORFEIT = "/api/v1/games/%s/forfeit"
    const val GAMES_DUEL_NOTIFICATION = "/api/v1/games/duel-notification"
    const val GAMES_MATCHMAKING_STATS = "/api/v1/games/matchmaking/stats"
    const val DUELS_STATS = "/api/v1/duels/stats"
    const val DUELS_BOT_RESULT = "/api/v1/duels/bot-result"
    const val ACHIEVEMENTS_STATS = "/api/v1/achievements/stats"

    const val SUBSCRIPTIONS = "/api/v1/subscriptions"
    const val SUBSCRIPTIONS_VERIFY = "/api/v1/subscriptions/verify"
    const val SUBSCRIPTIONS_INFO = "/api/v1/subscriptions/info"

    const val LEADERBOARD = "/api/v1/leaderboard/%s"
    const val LEADERBOARD_PERSONAL = "/api/v1/leaderboard/%s/personal"
    const val LEADERBOARD_FRIENDS = "/api/v1/leaderboard/%s/friends"
    const val LEADERBOARD_SUBMIT = "/api/v1/leaderboard/submit"
    const val LEADERBOARD_REPLAY = "/api/v1/leaderboard/replay/%s"
    const val LEADERBOARD_COMMENTARY = "/api/v1/leaderboard/commentary/%s"

    const val FRIENDS_LIST = "/api/v1/friends"
    const val FRIENDS_REQUEST = "/api/v1/friends/request"
    const val FRIENDS_ACCEPT = "/api/v1/friends/accept/%s"
    const val FRIENDS_DECLINE = "/api/v1/friends/decline/%s"
    const val FRIENDS_SEARCH = "/api/v1/friends/search"

    // Challenge system
    const val GAMES_CHALLENGE = "/api/v1/games/challenge"
    const val GAMES_INVITATIONS_RECEIVED = "/api/v1/games/invitations/received"
    const val GAMES_INVITATIONS_SENT = "/api/v1/games/invitations/sent"
    const val GAMES_INVITATIONS_ACCEPT = "/api/v1/games/invitations/%s/accept"
    const val GAMES_INVITATIONS_DECLINE = "/api/v1/games/invitations/%s/decline"
    const val GAMES_INVITATIONS_CANCEL = "/api/v1/games/invitations/%s"

    // Shareable invite links
    const val GAMES_INVITE_LINK = "/api/v1/games/invite-link"

    // Game state persistence
    const val GAME_STATE_SAVE = "/api/game-state/save"
    const val GAME_STATE_ACTIVE = "/api/game-state/active"
    const val GAME_STATE_BY_ID = "/api/game-state/%s"

    const val GAME_CACHE = "/api/v1/game-cache"
    const val GAME_CACHE_BY_ID = "/api/v1/game-cache/%s"

    // WebSocket endpoints
    const val WS_MATCHMAKING = "/ws/matchmaking"
    /**
     * The trailing slash lets a game id be appended directly, so "/ws/game/" + "abc" gives
     * "/ws/game/abc".
     */
    const val WS_GAME = "/ws/game/"  // + gameId

    /**
     * Construit l'URL WebSocket complète pour un endpoint donné
     */
    fun getWebSocketUrl(endpoint: String): String {
        val wsBase = BASE_URL.replace("https://", "wss://").replace("http://", "ws://")
        return "$wsBase$endpoint"
    }
}
