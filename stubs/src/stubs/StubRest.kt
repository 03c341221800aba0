// Stand-in for the game's server, not part of the game: the REST operations the client calls
// (paths, methods and JSON the client uses), answered from the data of StubStore.
package stubs

import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.origin
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.RoutingContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import net.syveria.chris.zenvinex.network.models.AchievementStatsResponse
import net.syveria.chris.zenvinex.network.models.AdminCount
import net.syveria.chris.zenvinex.network.models.AdminDailyPoint
import net.syveria.chris.zenvinex.network.models.AdminGameCounts
import net.syveria.chris.zenvinex.network.models.AdminHourlyPoint
import net.syveria.chris.zenvinex.network.models.AdminLiveStats
import net.syveria.chris.zenvinex.network.models.AdminPlayerBase
import net.syveria.chris.zenvinex.network.models.AdminRetention
import net.syveria.chris.zenvinex.network.models.AdminSubscriptions
import net.syveria.chris.zenvinex.network.models.AuthResponse
import net.syveria.chris.zenvinex.network.models.ChallengeResponse
import net.syveria.chris.zenvinex.network.models.CommentaryResponse
import net.syveria.chris.zenvinex.network.models.DetailedStatsResponse
import net.syveria.chris.zenvinex.network.models.DuelNotificationResponse
import net.syveria.chris.zenvinex.network.models.DuelStatsResponse
import net.syveria.chris.zenvinex.network.models.FriendEntry
import net.syveria.chris.zenvinex.network.models.GameCacheDetailResponse
import net.syveria.chris.zenvinex.network.models.GameCacheSummaryResponse
import net.syveria.chris.zenvinex.network.models.GameInvitation
import net.syveria.chris.zenvinex.network.models.GameStateResponse
import net.syveria.chris.zenvinex.network.models.GameTypeAchievementStats
import net.syveria.chris.zenvinex.network.models.HeartbeatResponse
import net.syveria.chris.zenvinex.network.models.InviteLinkResponse
import net.syveria.chris.zenvinex.network.models.MatchmakingStats
import net.syveria.chris.zenvinex.network.models.PlayerLevels
import net.syveria.chris.zenvinex.network.models.PlayerSearchResult
import net.syveria.chris.zenvinex.network.models.PlayerSettings
import net.syveria.chris.zenvinex.network.models.SaveGameCacheRequest
import net.syveria.chris.zenvinex.network.models.SaveGameStateRequest
import net.syveria.chris.zenvinex.network.models.SavedGameSummaryResponse
import net.syveria.chris.zenvinex.network.models.ScoreReplayResponse
import net.syveria.chris.zenvinex.network.models.SubmitScoreResponse
import net.syveria.chris.zenvinex.network.models.Subscription
import net.syveria.chris.zenvinex.network.models.SubscriptionDetails
import net.syveria.chris.zenvinex.network.models.SubscriptionResponse
import kotlin.random.Random

private val MODES = listOf("ZENVINEX", "CLASSIC", "ALLER_RETOUR")
private val Get = HttpMethod.Get
private val Post = HttpMethod.Post
private val Put = HttpMethod.Put
private val Delete = HttpMethod.Delete

private fun RoutingContext.p(name: String) = call.parameters[name].orEmpty()
private fun RoutingContext.q(name: String) = call.request.queryParameters[name]
private fun privateCode() = (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[Random.nextInt(32)] }.joinToString("")

fun Route.restRoutes(s: StubServer) = with(s) {
    val st = store
    fun invitation(i: Invitation) = GameInvitation(
        id = i.id, gameId = i.gameId, fromPlayerId = i.fromId, fromPlayerName = st.name(i.fromId).orEmpty(),
        toPlayerId = i.toId, toPlayerName = st.name(i.toId).orEmpty(), gameCode = i.code, gameType = typeKey(st.games[i.gameId]?.gameType ?: i.gameType),
        status = i.currentStatus(), createdAt = iso(i.createdAt), expiresAt = iso(i.expiresAt),
    )
    fun duelStats(id: String): DuelStatsResponse {
        val res = st.results(id)
        return DuelStatsResponse(res.size, res.count { it.win == true }, st.streaks(res).first,
            st.botResults.filter { it.playerId == id && it.isWin }.map { it.botLevel }.distinct().sorted())
    }
    fun details(a: Account?): SubscriptionDetails {
        val plan = a?.activePlan()
        val left = a?.let { st.duelsLeft(it) } ?: DAILY_DUELS
        // An account without an active plan gets the free limits: Beginner bots only, no friends.
        val free = a != null && plan == null
        return SubscriptionDetails(isActive = plan != null, statusType = if (plan != null) "PREMIUM" else "NONE",
            dailyDuelsRemaining = left, dailyDuelsMax = DAILY_DUELS, canPlayDuel = left > 0,
            canPlayFriends = !free, maxBotLevel = if (free) 0 else 4)
    }
    fun removeWaitingGame(gameId: String) { if (st.games[gameId]?.status == "WAITING") st.games.remove(gameId) }

    // ---------- auth ----------
    api(Post, "/api/v1/auth/register") {
        val b = call.body()
        val email = b.str("email")?.trim().orEmpty(); val username = b.str("username")?.trim().orEmpty(); val password = b.str("password").orEmpty()
        when {
            email.isEmpty() || username.isEmpty() || password.isEmpty() -> call.err(HttpStatusCode.BadRequest, "E-mail, pseudo et mot de passe sont requis")
            st.byEmail(email) != null -> call.err(HttpStatusCode.Conflict, "Cet e-mail est déjà utilisé")
            st.byName(username) != null -> call.err(HttpStatusCode.Conflict, "Ce pseudo est déjà pris")
            else -> {
                val a = Account(newId(), email, username, password, null).also { st.accounts[it.id] = it }
                call.ok(AuthResponse(st.issueToken(a), st.player(a)))
            }
        }
    }
    api(Post, "/api/v1/auth/login") {
        val b = call.body()
        val a = st.byEmail(b.str("email").orEmpty())
        if (a == null || a.password == null || a.password != b.str("password")) call.err(HttpStatusCode.Unauthorized, "E-mail ou mot de passe incorrect")
        else call.ok(AuthResponse(st.issueToken(a), st.player(a)))
    }
    api(Post, "/api/v1/auth/google") {
        val email = googleEmail(call.body().str("idToken").orEmpty())
        if (email == null) { call.err(HttpStatusCode.Unauthorized, "Jeton Google invalide"); return@api }
        val sub = googleSub(email)
        val a = st.accounts.values.find { it.googleId == sub } ?: st.byEmail(email) ?: run {
            val base = email.substringBefore('@')
            val name = generateSequence(1) { it + 1 }.map { if (it == 1) base else "$base$it" }.first { st.byName(it) == null }
            Account(newId(), email, name, null, sub).also { st.accounts[it.id] = it }
        }
        call.ok(AuthResponse(st.issueToken(a), st.player(a)))
    }

    // ---------- players ----------
    api(Get, "/api/v1/players/me") { val me = auth() ?: return@api; call.ok(st.player(me)) }
    api(Put, "/api/v1/players/me") {
        val me = auth() ?: return@api
        val name = call.body().str("username")?.trim().orEmpty()
        when {
            name.isEmpty() -> call.err(HttpStatusCode.BadRequest, "Pseudo requis")
            st.byName(name)?.let { it.id != me.id } == true -> call.err(HttpStatusCode.Conflict, "Ce pseudo est déjà pris")
            else -> { me.username = name; call.ok(st.player(me)) }
        }
    }
    api(Get, "/api/v1/players/me/stats") { val me = auth() ?: return@api; call.ok(st.playerStats(me)) }
    api(Get, "/api/v1/players/me/stats/detailed") {
        val me = auth() ?: return@api
        val mine = st.scores.filter { it.playerId == me.id }
        val res = st.results(me.id)
        fun of(mode: String) = st.detailed(me.id, mine.filter { it.gameMode == mode }, res.filter { it.gameType == mode }, st.unfinished(me.id, mode))
        call.ok(DetailedStatsResponse(
            global = st.detailed(me.id, mine, res, st.unfinished(me.id, null)),
            zenvinex = of("ZENVINEX"), classic = of("CLASSIC"), allerretour = of("ALLER_RETOUR"),
            duel = st.detailed(me.id, mine.filter { it.playMode != "SOLO" }, res, 0),
        ))
    }
    api(Get, "/api/v1/players/leaderboard") {
        val limit = q("limit")?.toIntOrNull() ?: 100
        call.ok(st.accounts.values.map { st.playerStats(it) }.sortedWith(compareBy({ it.rank }, { it.username })).take(limit))
    }
    api(Get, "/api/v1/players/me/levels") {
        val me = auth() ?: return@api
        call.ok(PlayerLevels(st.level(me.id, "ZENVINEX"), st.level(me.id, "CLASSIC"), st.level(me.id, "ALLER_RETOUR"),
            st.rank(me.id, "ZENVINEX"), st.rank(me.id, "CLASSIC"), st.rank(me.id, "ALLER_RETOUR")))
    }
    api(Get, "/api/v1/players/me/settings") { val me = auth() ?: return@api; call.ok(me.settings) }
    api(Put, "/api/v1/players/me/settings") {
        val me = auth() ?: return@api
        val b = call.body()
        val current = J.encodeToJsonElement(me.settings) as JsonObject
        me.settings = J.decodeFromJsonElement(PlayerSettings.serializer(), JsonObject(current + b.filterKeys { it in current }))
        call.ok(me.settings)
    }
    api(Post, "/api/v1/players/me/fcm-token") {
        val me = auth() ?: return@api
        val b = call.body()
        me.fcmToken = b.str("fcmToken") ?: b.str("token")
        call.ok(buildJsonObject { put("success", true) })
    }
    api(Post, "/api/v1/players/heartbeat") {
        val me = auth() ?: return@api
        call.body()
        me.lastSeen = now()
        call.ok(HeartbeatResponse(st.accounts.values.count { st.isOnline(it) }, st.searching.size))
    }
    api(Get, "/api/v1/admin/stats") {
        val me = auth() ?: return@api
        if (me.email.lowercase() !in ADMIN_EMAILS) { call.err(HttpStatusCode.Forbidden, "Accès réservé aux administrateurs"); return@api }
        call.ok(adminStats(st, q("includeTesters") == "true"))
    }

    // ---------- score leaderboards ----------
    api(Get, "/api/v1/leaderboard/{mode}") { call.ok(st.bestPerPlayer(gameTypeOf(p("mode"))).take(100).map { st.entry(it) }) }
    api(Get, "/api/v1/leaderboard/{mode}/personal") {
        val me = auth() ?: return@api
        val limit = q("limit")?.toIntOrNull() ?: 50
        call.ok(st.scoresOf(gameTypeOf(p("mode"))).filter { it.playerId == me.id }.sortedByDescending { it.totalScore }.take(limit).map { st.entry(it) })
    }
    api(Get, "/api/v1/leaderboard/{mode}/friends") {
        val me = auth() ?: return@api
        call.ok(st.bestPerPlayer(gameTypeOf(p("mode")), st.friendsOf(me.id) + me.id).map { st.entry(it) })
    }
    api(Post, "/api/v1/leaderboard/submit") {
        val me = auth() ?: return@api
        val b = call.body()
        val total = b.int("totalScore")
        if (total == null || b.str("gameMode") == null) { call.err(HttpStatusCode.BadRequest, "gameMode et totalScore sont requis"); return@api }
        val mode = gameTypeOf(b.str("gameMode"))
        val before = st.level(me.id, mode)
        val score = ScoreRec(newId(), me.id, mode, total, b).also { st.scores += it }
        val after = st.level(me.id, mode)
        call.ok(SubmitScoreResponse(
            success = true, message = "Score enregistré",
            globalRank = 1 + st.scoresOf(mode).count { it.totalScore > total },
            personalRank = 1 + st.scoresOf(mode).count { it.playerId == me.id && it.totalScore > total },
            newLevel = after, previousLevel = before, levelName = PlayerLevels.getLevelName(after), scoreId = score.id,
        ))
    }
    api(Get, "/api/v1/leaderboard/replay/{scoreId}") {
        val sc = st.scores.find { it.id == p("scoreId") } ?: return@api call.err(HttpStatusCode.NotFound, "Score introuvable")
        call.ok(ScoreReplayResponse(sc.id, sc.playerId, st.name(sc.playerId).orEmpty(), sc.gameMode, sc.totalScore,
            sc.body.str("cellScores") ?: sc.body["scoreData"]?.toString().orEmpty(), sc.body.str("columnScores"), sc.body.str("playedAt") ?: iso(sc.at)))
    }
    api(Get, "/api/v1/leaderboard/commentary/{scoreId}") {
        // No game analysis service stands behind the stand-in: known scores answer "unavailable".
        if (st.scores.none { it.id == p("scoreId") }) call.err(HttpStatusCode.NotFound, "Score introuvable")
        else call.ok(CommentaryResponse(status = "UNAVAILABLE", commentary = null))
    }

    // ---------- friends ----------
    fun friendEntry(f: Friendship, me: String) = (if (f.fromId == me) f.toId else f.fromId).let {
        FriendEntry(id = f.id, playerId = it, playerName = st.name(it) ?: "Unknown", status = f.status, isIncoming = f.toId == me)
    }
    api(Get, "/api/v1/friends") {
        val me = auth() ?: return@api
        call.ok(st.friendships.filter { it.status == "ACCEPTED" && me.id in listOf(it.fromId, it.toId) }.map { friendEntry(it, me.id) })
    }
    api(Get, "/api/v1/friends/requests") {
        val me = auth() ?: return@api
        call.ok(st.friendships.filter { it.status == "PENDING" && me.id in listOf(it.fromId, it.toId) }.map { friendEntry(it, me.id) })
    }
    api(Post, "/api/v1/friends/request") {
        val me = auth() ?: return@api
        val to = call.body().str("toPlayerId").orEmpty()
        when {
            st.accounts[to] == null -> call.err(HttpStatusCode.NotFound, "Joueur introuvable")
            to == me.id -> call.err(HttpStatusCode.BadRequest, "Vous ne pouvez pas vous ajouter vous-même")
            st.friendships.any { it.status != "DECLINED" && setOf(it.fromId, it.toId) == setOf(me.id, to) } ->
                call.err(HttpStatusCode.Conflict, "Demande déjà envoyée ou joueur déjà ami")
            else -> { st.friendships += Friendship(newId(), me.id, to); call.ok(buildJsonObject { put("success", true) }) }
        }
    }
    api(Post, "/api/v1/friends/accept/{requestId}") {
        val me = auth() ?: return@api
        val f = st.friendships.find { it.id == p("requestId") && it.toId == me.id && it.status == "PENDING" }
            ?: return@api call.err(HttpStatusCode.NotFound, "Demande introuvable")
        f.status = "ACCEPTED"
        call.ok(buildJsonObject { put("success", true) })
    }
    api(Post, "/api/v1/friends/decline/{requestId}") {
        val me = auth() ?: return@api
        val f = st.friendships.find { it.id == p("requestId") && me.id in listOf(it.fromId, it.toId) && it.status == "PENDING" }
            ?: return@api call.err(HttpStatusCode.NotFound, "Demande introuvable")
        st.friendships -= f
        call.ok(buildJsonObject { put("success", true) })
    }
    api(Delete, "/api/v1/friends/{friendId}") {
        val me = auth() ?: return@api
        val id = p("friendId")
        val f = st.friendships.find { it.status == "ACCEPTED" && (it.id == id || setOf(it.fromId, it.toId) == setOf(me.id, id)) && me.id in listOf(it.fromId, it.toId) }
            ?: return@api call.err(HttpStatusCode.NotFound, "Ami introuvable")
        st.friendships -= f
        call.ok(buildJsonObject { put("success", true) })
    }
    api(Get, "/api/v1/friends/search") {
        val me = auth() ?: return@api
        val text = q("q")?.trim().orEmpty()
        val found = if (text.isEmpty()) emptyList() else st.accounts.values.filter { it.id != me.id && it.username.contains(text, true) }.take(20)
        call.ok(found.map { a ->
            val f = st.friendships.find { it.status != "DECLINED" && setOf(it.fromId, it.toId) == setOf(me.id, a.id) }
            val status = when { f == null -> "NONE"; f.status == "ACCEPTED" -> "FRIEND"; f.fromId == me.id -> "PENDING_SENT"; else -> "PENDING_RECEIVED" }
            PlayerSearchResult(a.id, a.username, st.player(a).eloRating, status)
        })
    }

    // ---------- games ----------
    api(Post, "/api/v1/games") {
        val me = auth() ?: return@api
        val b = call.body()
        val type = b.str("type")
        if (type != "DUEL" && type != "FRIENDS") { call.err(HttpStatusCode.BadRequest, "type doit valoir DUEL ou FRIENDS"); return@api }
        val g = GameRec(newId(), type, gameTypeOf(b.str("gameType")), me.id, null, if (type == "FRIENDS") privateCode() else null)
        st.games[g.id] = g
        call.ok(st.game(g))
    }
    api(Get, "/api/v1/games/active") {
        val me = auth() ?: return@api
        call.ok(st.games.values.filter { me.id in it.players() && it.status != "FINISHED" }.sortedByDescending { it.createdAt }.map { st.game(it) })
    }
    api(Get, "/api/v1/games/active-duel") {
        val me = auth() ?: return@api
        val g = st.games.values.find { it.type == "DUEL" && it.status == "IN_PROGRESS" && me.id in it.players() }
        if (g == null) call.respond(HttpStatusCode.NoContent) else call.ok(st.game(g))
    }
    api(Get, "/api/v1/games/history") {
        val me = auth() ?: return@api
        val limit = q("limit")?.toIntOrNull() ?: 20
        call.ok(st.games.values.filter { me.id in it.players() && it.status == "FINISHED" }.sortedByDescending { it.finishedAt }.take(limit).map { st.game(it) })
    }
    api(Get, "/api/v1/games/matchmaking/stats") {
        val types = st.searching.values
        call.ok(MatchmakingStats(types.count { "ZENVINEX" in it }, types.count { "CLASSIC" in it }, types.count { "ALLER_RETOUR" in it }))
    }
    api(Post, "/api/v1/games/join") {
        val me = auth() ?: return@api
        val code = call.body().str("code")?.trim().orEmpty()
        val g = st.games.values.find { it.privateCode.equals(code, true) && it.status == "WAITING" }
            ?: return@api call.err(HttpStatusCode.NotFound, "Aucune partie en attente avec ce code")
        if (g.player1Id == me.id) { call.err(HttpStatusCode.BadRequest, "Vous ne pouvez pas rejoindre votre propre partie"); return@api }
        g.player2Id = me.id; g.status = "IN_PROGRESS"; g.currentTurn = g.player1Id
        st.invitations.filter { it.gameId == g.id && it.status == "PENDING" }.forEach { it.status = "ACCEPTED"; it.toId = me.id }
        call.ok(st.game(g))
    }
    api(Post, "/api/v1/games/challenge") {
        val me = auth() ?: return@api
        val b = call.body()
        val friend = st.accounts[b.str("friendId")] ?: return@api call.err(HttpStatusCode.NotFound, "Joueur introuvable")
        if (friend.id !in st.friendsOf(me.id)) { call.err(HttpStatusCode.Forbidden, "Ce joueur n'est pas dans vos amis"); return@api }
        val g = GameRec(newId(), "FRIENDS", gameTypeOf(b.str("gameType")), me.id, null, privateCode()).also { st.games[it.id] = it }
        val inv = Invitation(newId(), me.id, friend.id, typeKey(g.gameType), g.id, g.privateCode).also { st.invitations += it }
        call.ok(ChallengeResponse(invitation(inv), st.game(g), "Défi envoyé à ${friend.username}"))
    }
    api(Post, "/api/v1/games/invite-link") {
        val me = auth() ?: return@api
        val g = GameRec(newId(), "FRIENDS", gameTypeOf(call.body().str("gameType")), me.id, null, privateCode()).also { st.games[it.id] = it }
        val inv = Invitation(newId(), me.id, "", typeKey(g.gameType), g.id, g.privateCode).also { st.invitations += it }
        val origin = call.request.origin
        call.ok(InviteLinkResponse("${origin.scheme}://${origin.serverHost}:${origin.serverPort}/invite/${inv.id}?code=${inv.code}", inv.id))
    }
    // Invitations of a finished game are no longer listed, so nothing reopens that game.
    api(Get, "/api/v1/games/invitations/received") {
        val me = auth() ?: return@api
        call.ok(st.invitations.filter { it.toId == me.id && st.games[it.gameId]?.status != "FINISHED" }.sortedByDescending { it.createdAt }.map { invitation(it) })
    }
    api(Get, "/api/v1/games/invitations/sent") {
        val me = auth() ?: return@api
        call.ok(st.invitations.filter { it.fromId == me.id && st.games[it.gameId]?.status != "FINISHED" }.sortedByDescending { it.createdAt }.map { invitation(it) })
    }
    api(Post, "/api/v1/games/invitations/{invitationId}/accept") {
        val me = auth() ?: return@api
        val inv = st.invitations.find { it.id == p("invitationId") } ?: return@api call.err(HttpStatusCode.NotFound, "Invitation introuvable")
        val g = st.games[inv.gameId]
        when {
            inv.fromId == me.id || (inv.toId != "" && inv.toId != me.id) -> call.err(HttpStatusCode.Forbidden, "Cette invitation ne vous est pas destinée")
            inv.currentStatus() != "PENDING" -> call.err(HttpStatusCode.Conflict, "Invitation déjà traitée ou expirée")
            g == null || g.status != "WAITING" -> call.err(HttpStatusCode.Conflict, "Cette partie n'est plus disponible")
            else -> {
                inv.status = "ACCEPTED"; inv.toId = me.id
                g.player2Id = me.id; g.status = "IN_PROGRESS"; g.currentTurn = g.player1Id
                call.ok(st.game(g))
            }
        }
    }
    api(Post, "/api/v1/games/invitations/{invitationId}/decline") {
        val me = auth() ?: return@api
        val inv = st.invitations.find { it.id == p("invitationId") && it.toId == me.id && it.status == "PENDING" }
            ?: return@api call.err(HttpStatusCode.NotFound, "Invitation introuvable")
        inv.status = "DECLINED"
        removeWaitingGame(inv.gameId)
        call.ok(buildJsonObject { put("success", true) })
    }
    api(Delete, "/api/v1/games/invitations/{invitationId}") {
        val me = auth() ?: return@api
        val inv = st.invitations.find { it.id == p("invitationId") && it.fromId == me.id }
            ?: return@api call.err(HttpStatusCode.NotFound, "Invitation introuvable")
        st.invitations -= inv
        removeWaitingGame(inv.gameId)
        call.ok(buildJsonObject { put("success", true) })
    }
    api(Post, "/api/v1/games/duel-notification") {
        val me = auth() ?: return@api
        val types = call.body()["gameTypes"]?.jsonArray?.map { gameTypeOf(it.jsonPrimitive.content) }.orEmpty()
        // Push notifications have no desktop channel: the answer counts the players who opted in.
        val n = st.accounts.values.count { it.id != me.id && it.settings.notifyDuelSearch }
        call.ok(DuelNotificationResponse("Notification ${types.joinToString("/")} envoyée à $n joueur(s)", n))
    }
    api(Get, "/api/v1/games/{gameId}") {
        val me = auth() ?: return@api
        val g = st.games[p("gameId")] ?: return@api call.err(HttpStatusCode.NotFound, "Partie introuvable")
        if (me.id !in g.players()) call.err(HttpStatusCode.Forbidden, "Vous ne jouez pas cette partie") else call.ok(st.game(g))
    }
    api(Post, "/api/v1/games/{gameId}/forfeit") {
        val me = auth() ?: return@api
        val g = st.games[p("gameId")] ?: return@api call.err(HttpStatusCode.NotFound, "Partie introuvable")
        when {
            me.id !in g.players() -> call.err(HttpStatusCode.Forbidden, "Vous ne jouez pas cette partie")
            g.status == "FINISHED" -> call.err(HttpStatusCode.Conflict, "Partie déjà terminée")
            else -> { sockets.forfeit(g, me.id); call.ok(buildJsonObject { put("success", true) }) }
        }
    }

    // ---------- duels, achievements ----------
    api(Get, "/api/v1/duels/stats") { val me = auth() ?: return@api; call.ok(duelStats(me.id)) }
    api(Post, "/api/v1/duels/bot-result") {
        val me = auth() ?: return@api
        val b = call.body()
        st.botResults += BotResult(me.id, gameTypeOf(b.str("gameType")), b.int("botLevel") ?: 0, b.bool("isWin") ?: false)
        call.ok(duelStats(me.id))
    }
    api(Get, "/api/v1/achievements/stats") {
        val me = auth() ?: return@api
        call.ok(AchievementStatsResponse(MODES.map { J.decodeFromJsonElement(GameTypeAchievementStats.serializer(), st.achievementStats(me.id, it)) }))
    }

    // ---------- subscriptions: no purchase is ever verified here ----------
    api(Get, "/api/v1/subscriptions") {
        val me = auth() ?: return@api
        val sub = me.plan?.let {
            Subscription(id = "sub-${me.id}", playerId = me.id, plan = it, status = if (me.activePlan() != null) "ACTIVE" else "EXPIRED",
                startDate = iso(me.planStart), endDate = iso(me.planEnd), createdAt = iso(me.planStart))
        }
        call.ok(SubscriptionResponse(sub, me.activePlan() != null))
    }
    api(Post, "/api/v1/subscriptions/verify") {
        auth() ?: return@api
        call.body()
        call.err(HttpStatusCode.PaymentRequired, "Achat non vérifié : aucun achat n'est validé par ce serveur")
    }
    api(Get, "/api/v1/subscriptions/info") {
        if (call.request.headers["Authorization"] == null) { call.ok(details(null)); return@api }
        val me = auth() ?: return@api
        call.ok(details(me))
    }

    // ---------- saved solo games (game-state) and duel caches (game-cache) ----------
    api(Post, "/api/game-state/save") {
        val me = auth() ?: return@api
        val r = runCatching { J.decodeFromString(SaveGameStateRequest.serializer(), call.receiveText()) }.getOrNull()
            ?: return@api call.err(HttpStatusCode.BadRequest, "État de partie invalide")
        st.gameStates.getOrPut(me.id) { mutableMapOf() }[r.sessionId] = r to now()
        call.ok(buildJsonObject { put("success", true) })
    }
    api(Get, "/api/game-state/active") {
        val me = auth() ?: return@api
        val type = q("gameType")
        call.ok(st.gameStates[me.id].orEmpty().values.filter { type == null || gameTypeOf(it.first.gameType) == gameTypeOf(type) }
            .sortedByDescending { it.second }
            .map { (r, t) -> SavedGameSummaryResponse(r.sessionId, r.gameType, r.gameMode, r.currentMove, r.totalMoves, r.previewScore, t) })
    }
    api(Get, "/api/game-state/{sessionId}") {
        val me = auth() ?: return@api
        val (r, t) = st.gameStates[me.id]?.get(p("sessionId")) ?: return@api call.err(HttpStatusCode.NotFound, "Partie sauvegardée introuvable")
        call.ok(GameStateResponse(r.sessionId, r.gameType, r.gameMode, r.totalMoves, r.currentMove, r.diceValues, r.keptDice, r.rollCount,
            r.playerScores, r.playerJouee, r.playerJouable, r.previewScore, r.colDes, r.colMon, r.annBlock, r.cellAnn, r.moveHistory, t))
    }
    api(Delete, "/api/game-state/{sessionId}") {
        val me = auth() ?: return@api
        st.gameStates[me.id]?.remove(p("sessionId")) ?: return@api call.err(HttpStatusCode.NotFound, "Partie sauvegardée introuvable")
        call.ok(buildJsonObject { put("success", true) })
    }
    api(Put, "/api/v1/game-cache") {
        val me = auth() ?: return@api
        val r = runCatching { J.decodeFromString(SaveGameCacheRequest.serializer(), call.receiveText()) }.getOrNull()
            ?: return@api call.err(HttpStatusCode.BadRequest, "Cache de partie invalide")
        st.gameCaches.getOrPut(me.id) { mutableMapOf() }[r.gameId] = r to now()
        call.ok(buildJsonObject { put("success", true) })
    }
    api(Get, "/api/v1/game-cache") {
        val me = auth() ?: return@api
        call.ok(st.gameCaches[me.id].orEmpty().values.sortedByDescending { it.second }
            .map { (r, t) -> GameCacheSummaryResponse(r.gameId, r.gameType, r.gameMode, r.currentMove, r.totalMoves, r.previewScore, t) })
    }
    api(Get, "/api/v1/game-cache/{gameId}") {
        val me = auth() ?: return@api
        val (r, _) = st.gameCaches[me.id]?.get(p("gameId")) ?: return@api call.err(HttpStatusCode.NotFound, "Cache introuvable")
        call.ok(GameCacheDetailResponse(r.gameId, r.stateJson))
    }
    api(Delete, "/api/v1/game-cache/{gameId}") {
        val me = auth() ?: return@api
        st.gameCaches[me.id]?.remove(p("gameId")) ?: return@api call.err(HttpStatusCode.NotFound, "Cache introuvable")
        call.ok(buildJsonObject { put("success", true) })
    }
}

/** Admin statistics computed from the accounts, scores, games and sockets in memory (no tester accounts here). */
private fun adminStats(st: StubStore, includeTesters: Boolean): JsonObject {
    val t = now(); val today = dayOf(t)
    val accounts = st.accounts.values
    fun counts(keys: List<String>) = keys.groupingBy { it }.eachCount().map { AdminCount(it.key, it.value) }
    fun seenWithin(days: Int) = accounts.count { t - it.lastSeen < days * DAY_MS }
    val players = st.scores.map { it.playerId }.toSet() + st.botResults.map { it.playerId }
    val paying = accounts.filter { it.activePlan() != null }
    fun retention(days: Int) = accounts.filter { t - it.createdAt >= days * DAY_MS }.let { c ->
        if (c.isEmpty()) 0.0 else c.count { it.lastSeen - it.createdAt >= days * DAY_MS } * 100.0 / c.size
    }
    return buildJsonObject {
        put("generatedAt", iso(t)); put("includesTesters", includeTesters)
        put("live", J.encodeToJsonElement(AdminLiveStats(
            onlineNow = accounts.count { st.isOnline(it) }, onlineNames = accounts.filter { st.isOnline(it) }.map { it.username },
            gamesInProgress = st.games.values.count { it.status == "IN_PROGRESS" && it.pausedBy == null },
            gamesPaused = st.games.values.count { it.status == "IN_PROGRESS" && it.pausedBy != null },
            matchmakingQueue = st.searching.size, pendingInvitations = st.invitations.count { it.currentStatus() == "PENDING" })))
        put("games", J.encodeToJsonElement(AdminGameCounts(
            total = st.scores.size, totalDistinct = st.scores.map { it.body.str("sessionId") ?: it.id }.distinct().size,
            today = st.scores.count { dayOf(it.at) == today }, last7 = st.scores.count { t - it.at < 7 * DAY_MS },
            last30 = st.scores.count { t - it.at < 30 * DAY_MS }, byGame = counts(st.scores.map { it.gameMode }),
            byGameToday = counts(st.scores.filter { dayOf(it.at) == today }.map { it.gameMode }), byMode = counts(st.scores.map { it.playMode }),
            firstGameDate = st.scores.minOfOrNull { it.at }?.let { dayOf(it).toString() }, lastGameDate = st.scores.maxOfOrNull { it.at }?.let { dayOf(it).toString() })))
        put("daily", JsonArray((29 downTo 0).map { back ->
            val d = today.minusDays(back.toLong())
            val day = st.scores.filter { dayOf(it.at) == d }
            J.encodeToJsonElement(AdminDailyPoint(d.toString(), day.count { it.gameMode == "ZENVINEX" }, day.count { it.gameMode == "CLASSIC" },
                day.count { it.gameMode == "ALLER_RETOUR" }, day.size, day.map { it.playerId }.distinct().size, accounts.count { dayOf(it.createdAt) == d }))
        }))
        put("hourly", JsonArray((0..23).map { h ->
            J.encodeToJsonElement(AdminHourlyPoint(h, st.scores.count { dayOf(it.at) == today && java.time.Instant.ofEpochMilli(it.at).atZone(java.time.ZoneId.systemDefault()).hour == h }))
        }))
        put("players", J.encodeToJsonElement(AdminPlayerBase(
            totalAccounts = accounts.size, testerAccounts = 0, everPlayed = players.size,
            activationRate = if (accounts.isEmpty()) 0.0 else players.size * 100.0 / accounts.size,
            activeToday = accounts.count { dayOf(it.lastSeen) == today }, active7 = seenWithin(7), active30 = seenWithin(30),
            newAccounts7 = accounts.count { t - it.createdAt < 7 * DAY_MS }, newAccounts30 = accounts.count { t - it.createdAt < 30 * DAY_MS },
            dormant30 = accounts.size - seenWithin(30), byPlatform = counts(accounts.map { it.platform ?: "inconnu" }))))
        put("retention", J.encodeToJsonElement(AdminRetention(accounts.count { t - it.createdAt >= DAY_MS }, retention(1), retention(7), retention(30))))
        put("topPlayers", buildJsonArray {
            accounts.map { a -> a to st.scores.count { it.playerId == a.id } }.filter { it.second > 0 }.sortedByDescending { it.second }.take(10)
                .forEach { (a, n) -> add(buildJsonObject { put("playerId", a.id); put("username", a.username); put("gamesPlayed", n) }) }
        })
        put("subscriptions", J.encodeToJsonElement(AdminSubscriptions(paying.size, counts(paying.mapNotNull { it.activePlan() }),
            paying.count { it.planEnd - t < 30 * DAY_MS })))
    }
}
