// Stand-in for the game's server, not part of the game: the two WebSocket endpoints of the client.
// Frames are {"type", "payload"} with the payload a JSON string.
//   /ws/matchmaking   two players searching a common game type are matched, confirm, and get the game id;
//   /ws/game/{id}     dice are rolled here, each roll and move goes to the other player, turns change,
//                     pause/resume, forfeit, disconnect (with a recovery window) and game end reach both;
//                     each turn has a timer (TURN_TIMER), stopped by a pause and started anew on resume;
//                     running out passes the turn, the MAX_TIMEOUTS-th time loses the game.
package stubs

import io.ktor.server.routing.Route
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.WebSocketSession
import io.ktor.websocket.close
import io.ktor.websocket.readText
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import net.syveria.chris.zenvinex.network.websocket.CrashRecoveryExpiredPayload
import net.syveria.chris.zenvinex.network.websocket.GameData
import net.syveria.chris.zenvinex.network.websocket.GameEndPayload
import net.syveria.chris.zenvinex.network.websocket.GamePausedPayload
import net.syveria.chris.zenvinex.network.websocket.GameResumedPayload
import net.syveria.chris.zenvinex.network.websocket.GameSyncPayload
import net.syveria.chris.zenvinex.network.websocket.MatchFoundPayload
import net.syveria.chris.zenvinex.network.websocket.OpponentDisconnectedPayload
import net.syveria.chris.zenvinex.network.websocket.OpponentForfeitedPayload
import net.syveria.chris.zenvinex.network.websocket.OpponentMovePayload
import net.syveria.chris.zenvinex.network.websocket.OpponentRollPayload
import net.syveria.chris.zenvinex.network.websocket.RejoinProposalPayload
import net.syveria.chris.zenvinex.network.websocket.RollResultPayload
import net.syveria.chris.zenvinex.network.websocket.TurnChangedPayload
import net.syveria.chris.zenvinex.network.websocket.TurnTimeoutPayload
import net.syveria.chris.zenvinex.network.websocket.TurnTimerPayload
import kotlin.random.Random

/**
 * Matchmaking keeps searchers in an in-memory queue and turns a matching pair into a Pending offer
 * keyed by a new game id. Only when both sides have accepted, and the chooser has picked if
 * several types are shared, does it store a GameRec and send MATCH_CONFIRMED. A game socket must
 * send JOIN before anything else: join registers it in rooms by game and player, and play checks
 * each request against the record's status, pause and turn before changing dice, cells or grids.
 * Delayed coroutines share these maps; they take the lock again and recheck timerRun, crashedAt or
 * the pending entry, so a stale delay does nothing. When a socket closes, a finally block calls
 * leave or dropped: a searcher who leaves sends the partner back to searching, and a player who
 * drops out of a running game starts the recovery window.
 */
const val CONFIRM_SECONDS = 30

private fun JsonObject.ints(k: String) = (this[k] as? JsonArray)?.map { (it as JsonPrimitive).intOrNull ?: 0 }
private fun JsonObject.bools(k: String) = (this[k] as? JsonArray)?.map { (it as JsonPrimitive).booleanOrNull ?: false }

/** Sends one frame; a socket already gone is ignored. */
suspend fun WebSocketSession.msg(type: String, payload: String = "") {
    runCatching { send(Frame.Text(buildJsonObject { put("type", type); put("payload", payload) }.toString())) }
}

suspend inline fun <reified T> WebSocketSession.msg(type: String, payload: T) = msg(type, J.encodeToString(payload))

class StubSockets(private val s: StubServer) {
    private val st get() = s.store

    private class Searcher(val account: Account, val session: WebSocketSession, val types: List<String>)
    private class Pending(val gameId: String, val first: Searcher, val second: Searcher, val common: List<String>) {
        val chooser = if (common.size > 1) first.account.id else null
        val accepted = mutableSetOf<String>()
        var chosen: String? = null
        fun sides() = listOf(first, second)
    }
    private val queue = mutableListOf<Searcher>()
    private val pendings = mutableMapOf<String, Pending>()
    private val rooms = mutableMapOf<String, MutableMap<String, WebSocketSession>>()   // game -> player -> socket

    fun routes(r: Route) {
        r.webSocket("/ws/matchmaking") { matchmaking(this) }
        r.webSocket("/ws/game/{gameId}") { game(this) }
    }

    /** Reads text frames as (type, payload object); each is handled under the server lock. */
    private suspend fun DefaultWebSocketServerSession.frames(handle: suspend (String, JsonObject) -> Unit) {
        for (frame in incoming) {
            if (frame !is Frame.Text) continue
            val m = runCatching { J.parseToJsonElement(frame.readText()).jsonObject }.getOrNull() ?: continue
            val payload = runCatching { J.parseToJsonElement(m.str("payload").orEmpty()).jsonObject }.getOrNull() ?: JsonObject(emptyMap())
            s.lock.withLock { handle(m.str("type").orEmpty(), payload) }
        }
    }

    private fun bearer(ws: DefaultWebSocketServerSession) = ws.call.request.headers["Authorization"]?.removePrefix("Bearer ")?.trim()

    // ---------- matchmaking ----------

    private suspend fun matchmaking(ws: DefaultWebSocketServerSession) {
        var me: Account? = s.lock.withLock { s.accountOfToken(bearer(ws)) }
        try {
            ws.frames { type, p ->
                if (me == null) me = s.accountOfToken(p.str("token"))
                val a = me
                when {
                    a == null -> { ws.msg("ERROR", "Non authentifié"); ws.close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "unauthorized")) }
                    type == "FIND_MATCH" -> findMatch(a, ws, p)
                    type == "CONFIRM_MATCH" -> confirm(a, ws, p.str("gameId").orEmpty(), p.bool("accepted") == true, p.str("selectedGameType"))
                    type == "REJOIN_DECISION" -> rejoin(a, ws, p.str("gameId").orEmpty(), p.bool("accepted") == true)
                    type == "CANCEL_SEARCH" -> leave(ws)
                }
            }
        } finally {
            s.lock.withLock { leave(ws) }
        }
    }

    private suspend fun findMatch(me: Account, ws: WebSocketSession, p: JsonObject) {
        val listed = ((p["gameTypes"] ?: p["availableGameTypes"]) as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.content }.orEmpty()
        val types = listed.ifEmpty { listOf(p.str("gameType") ?: "ZENVINEX") }.map(::gameTypeOf).distinct()
        val crashed = st.games.values.find { it.status == "IN_PROGRESS" && it.crashedPlayerId == me.id && it.deadline > now() }
        when {
            crashed != null -> ws.msg("REJOIN_PROPOSAL", RejoinProposalPayload(crashed.id, st.name(crashed.other(me.id)).orEmpty(),
                crashed.gameType, ((crashed.deadline - now()) / 1000).toInt()))
            st.duelsLeft(me) == 0 -> ws.msg("ERROR", "Limite quotidienne de $DAILY_DUELS duels atteinte")
            else -> {
                queue.removeAll { it.account.id == me.id }
                queue += Searcher(me, ws, types)
                st.searching[me.id] = types
                ws.msg("SEARCHING")
                tryMatch()
            }
        }
    }

    /** Pairs the longest-waiting searcher with the next one sharing a game type. */
    private suspend fun tryMatch() {
        for (a in queue) {
            val b = queue.firstOrNull { it !== a && it.account.id != a.account.id && it.types.any { t -> t in a.types } } ?: continue
            queue.removeAll { it === a || it === b }
            st.searching -= a.account.id; st.searching -= b.account.id
            val p = Pending(newId(), a, b, a.types.filter { it in b.types })
            pendings[p.gameId] = p
            p.sides().forEach { it.session.msg("MATCH_FOUND", found(p, it, if (p.chooser == null) p.common.first() else null)) }
            s.scope.launch {
                delay((CONFIRM_SECONDS + 5) * 1000L)
                s.lock.withLock { pendings[p.gameId]?.let { expired -> cancel(expired, expired.sides().filter { it.account.id !in expired.accepted }, "Délai de confirmation dépassé") } }
            }
            return
        }
    }

    private fun found(p: Pending, to: Searcher, gameType: String?): MatchFoundPayload {
        val opp = if (to === p.first) p.second.account else p.first.account
        return MatchFoundPayload(gameId = p.gameId, opponentId = opp.id, opponentName = opp.username, opponentElo = st.player(opp).eloRating,
            youStart = to === p.first, timeoutSeconds = CONFIRM_SECONDS, gameType = gameType, availableGameTypes = p.common,
            isChooser = to.account.id == p.chooser)
    }

    private suspend fun confirm(me: Account, ws: WebSocketSession, gameId: String, accepted: Boolean, selected: String?) {
        val p = pendings[gameId] ?: return ws.msg("ERROR", "Match introuvable")
        val side = p.sides().find { it.account.id == me.id } ?: return
        if (!accepted) return cancel(p, listOf(side))
        p.accepted += me.id
        if (me.id == p.chooser) {
            p.chosen = gameTypeOf(selected).takeIf { selected != null && it in p.common } ?: p.common.first()
            p.sides().filter { it !== side }.forEach { it.session.msg("GAME_TYPE_CHOSEN", found(p, it, p.chosen)) }
        }
        if (p.accepted.size == 2 && (p.chooser == null || p.chosen != null)) {
            pendings -= gameId
            val g = GameRec(gameId, "DUEL", p.chosen ?: p.common.first(), p.first.account.id, p.second.account.id, null)
            g.status = "IN_PROGRESS"; g.currentTurn = g.player1Id
            st.games[g.id] = g
            p.sides().forEach { it.session.msg("MATCH_CONFIRMED", g.id) }
        }
    }

    /** Ends a proposed match: the [dropped] sides leave (told [reason] if any), the others go back to searching. */
    private suspend fun cancel(p: Pending, dropped: List<Searcher>, reason: String? = null) {
        pendings -= p.gameId
        p.sides().forEach { side ->
            if (side !in dropped) { queue += side; st.searching[side.account.id] = side.types; side.session.msg("SEARCHING") }
            else if (reason != null) side.session.msg("ERROR", reason)
        }
        tryMatch()
    }

    private suspend fun leave(ws: WebSocketSession) {
        queue.filter { it.session === ws }.forEach { queue -= it; st.searching -= it.account.id }
        pendings.values.find { p -> p.sides().any { it.session === ws } }?.let { p -> cancel(p, p.sides().filter { it.session === ws }) }
    }

    private suspend fun rejoin(me: Account, ws: WebSocketSession, gameId: String, accepted: Boolean) {
        val g = st.games[gameId]?.takeIf { it.crashedPlayerId == me.id && it.status == "IN_PROGRESS" } ?: return ws.msg("ERROR", "Partie introuvable")
        if (accepted) ws.msg("MATCH_CONFIRMED", g.id) else forfeit(g, me.id)
    }

    // ---------- game ----------

    private fun socket(g: GameRec, player: String?) = player?.let { rooms[g.id]?.get(it) }

    private suspend fun both(g: GameRec, type: String, payload: String = "") = g.players().forEach { socket(g, it)?.msg(type, payload) }

    private suspend fun game(ws: DefaultWebSocketServerSession) {
        val gameId = ws.call.parameters["gameId"].orEmpty()
        var me: String? = null
        try {
            ws.frames { type, p ->
                val g = st.games[gameId]
                val id = me
                when {
                    type == "JOIN" -> me = join(ws, g, p)
                    id == null || g == null -> ws.msg("ERROR", "Envoyez JOIN d'abord")
                    else -> play(g, id, type, p)
                }
            }
        } finally {
            s.lock.withLock { me?.let { dropped(gameId, it, ws) } }
        }
    }

    private suspend fun join(ws: DefaultWebSocketServerSession, g: GameRec?, p: JsonObject): String? {
        val a = s.accountOfToken(bearer(ws)) ?: s.accountOfToken(p.str("token"))
        val problem = when {
            a == null -> "Non authentifié"
            g == null -> "Partie introuvable"
            a.id !in g.players() -> "Vous ne jouez pas cette partie"
            else -> null
        }
        if (problem != null || a == null || g == null) {
            ws.msg("ERROR", problem.orEmpty())
            ws.close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, problem.orEmpty()))
            return null
        }
        rooms.getOrPut(g.id) { mutableMapOf() }[a.id] = ws
        ws.msg("JOINED")
        ws.msg("GAME_SYNC", sync(g, a.id))
        if (g.crashedPlayerId == a.id && g.status == "IN_PROGRESS") {
            g.crashedPlayerId = null
            socket(g, g.other(a.id))?.msg("OPPONENT_RECONNECTED")
        }
        if (g.status == "FINISHED") ws.msg("GAME_END", end(g))
        if (g.status == "IN_PROGRESS" && g.pausedBy == null) {
            if (g.timerRun == 0) { startTimer(g); both(g, "TURN_TIMER", timer(g)) } else ws.msg("TURN_TIMER", timer(g))
        }
        return a.id
    }

    private fun sync(g: GameRec, me: String): GameSyncPayload {
        val rolled = g.rollCount > 0
        val data = GameData(
            id = g.id, player1Id = g.player1Id, player2Id = g.player2Id, player1Username = st.name(g.player1Id), player2Username = st.name(g.player2Id),
            type = g.type, gameType = g.gameType, status = g.status, currentTurn = g.currentTurn, turnNumber = g.turnNumber,
            player1Scores = g.grids[g.player1Id]?.joinToString(",", "[", "]"), player2Scores = g.player2Id?.let { g.grids[it] }?.joinToString(",", "[", "]"),
            winnerId = g.winnerId, player1Points = g.points?.first, player2Points = g.points?.second, privateCode = g.privateCode,
            createdAt = iso(g.createdAt), finishedAt = g.finishedAt?.let(::iso), turnTimeoutSeconds = s.turnSeconds,
            pausedAt = g.pausedAt?.let(::iso), pausedBy = g.pausedBy,
            player1PausesUsed = g.pausesUsed[g.player1Id] ?: 0, player2PausesUsed = g.player2Id?.let { g.pausesUsed[it] } ?: 0,
            crashedPlayerId = g.crashedPlayerId, crashedAt = g.crashedPlayerId?.let { iso(g.crashedAt) }, crashRecoveryDeadline = g.crashedPlayerId?.let { iso(g.deadline) },
            currentDiceValues = g.dice.joinToString(",", "[", "]"), currentKeptDice = g.kept.joinToString(",", "[", "]"), currentRollCount = g.rollCount,
        )
        return GameSyncPayload(
            game = data, isMyTurn = g.currentTurn == me && g.status == "IN_PROGRESS",
            myGridScores = g.grids[me].orEmpty(), opponentGridScores = g.other(me)?.let { g.grids[it] }.orEmpty(),
            diceValues = if (rolled) g.dice else emptyList(), keptDice = if (rolled) g.kept else emptyList(), rollCount = g.rollCount,
            cachedState = st.gameCaches[me]?.get(g.id)?.first?.stateJson,
        )
    }

    private suspend fun play(g: GameRec, me: String, type: String, p: JsonObject) {
        val ws = socket(g, me) ?: return
        val other = g.other(me)
        val myTurn = g.currentTurn == me
        val problem = when {
            type !in setOf("ROLL_REQUEST", "MOVE", "END_TURN", "ABANDON", "PAUSE", "RESUME", "RESUME_REQUEST", "RESUME_ACCEPT", "RESUME_DECLINE") -> return
            g.status == "FINISHED" -> return      // END_TURN after the last move, or a late click
            g.status != "IN_PROGRESS" -> "La partie n'a pas commencé"
            type in setOf("ROLL_REQUEST", "MOVE", "END_TURN") && g.pausedBy != null -> "Partie en pause"
            type in setOf("ROLL_REQUEST", "MOVE", "END_TURN") && !myTurn -> "Ce n'est pas votre tour"
            type == "ROLL_REQUEST" && (g.moved || g.rollCount >= 3) -> "Plus de lancer possible ce tour"
            type == "MOVE" && g.moved -> "Coup déjà joué ce tour"
            type == "MOVE" && (g.rollCount == 0 || p.int("row") == null || p.int("column") == null || p.int("score") == null) -> "Coup invalide"
            type == "MOVE" && g.cells[me]?.containsKey(p.int("row")!! to p.int("column")!!) == true -> "Case déjà jouée"
            type == "END_TURN" && !g.moved -> "Jouez un coup avant de finir le tour"
            type == "PAUSE" && g.pausedBy != null -> "Partie déjà en pause"
            type == "PAUSE" && (g.pausesUsed[me] ?: 0) >= MAX_PAUSES -> "Plus de pause disponible"
            type in setOf("RESUME", "RESUME_REQUEST", "RESUME_ACCEPT", "RESUME_DECLINE") && g.pausedBy == null -> "La partie n'est pas en pause"
            else -> null
        }
        if (problem != null) return ws.msg("ERROR", problem)
        when (type) {
            "ROLL_REQUEST" -> {
                val kept = p.bools("keptDice")?.takeIf { it.size == 5 && g.rollCount > 0 } ?: List(5) { false }
                g.dice = List(5) { if (kept[it]) g.dice[it] else Random.nextInt(1, 7) }
                g.kept = kept
                g.rollCount++
                ws.msg("ROLL_RESULT", RollResultPayload(g.dice, g.rollCount, kept))
                socket(g, other)?.msg("OPPONENT_ROLL", OpponentRollPayload(g.dice.toIntArray(), g.rollCount, kept.indices.filter { kept[it] }.toIntArray()))
            }
            "MOVE" -> {
                val row = p.int("row")!!; val column = p.int("column")!!; val score = p.int("score")!!
                g.cells.getOrPut(me) { mutableMapOf() }[row to column] = score
                p.ints("gridScores")?.let { g.grids[me] = it }
                g.moves++; g.moved = true
                socket(g, other)?.msg("OPPONENT_MOVE", OpponentMovePayload(row, column, score, p.ints("diceValues")?.toIntArray()))
                if (g.moves >= g.totalMoves) finish(g)
            }
            "END_TURN" -> nextTurn(g)
            "ABANDON" -> forfeit(g, me)
            "PAUSE" -> {
                val used = (g.pausesUsed[me] ?: 0) + 1
                g.pausesUsed[me] = used; g.pausedBy = me; g.pausedAt = now()
                both(g, "GAME_PAUSED", J.encodeToString(GamePausedPayload(pausedAt = iso(now()), pausedBy = me, pausesRemaining = MAX_PAUSES - used)))
            }
            "RESUME_REQUEST" -> socket(g, other)?.msg("RESUME_REQUESTED")
            "RESUME_DECLINE" -> socket(g, other)?.msg("RESUME_DECLINED")
            "RESUME", "RESUME_ACCEPT" -> {         // a new minute for the player on turn, as the pause dialog says
                g.pausedBy = null; g.pausedAt = null
                startTimer(g)
                both(g, "GAME_RESUMED", J.encodeToString(GameResumedPayload(s.turnSeconds, s.turnSeconds, g.currentTurn)))
            }
        }
    }

    /** The turn goes to the other player with fresh dice; both are told and the turn timer starts again. */
    private suspend fun nextTurn(g: GameRec) {
        val other = g.currentTurn?.let(g::other)
        g.currentTurn = other; g.moved = false
        g.dice = List(5) { 0 }; g.kept = List(5) { false }; g.rollCount = 0
        both(g, "TURN_CHANGED", J.encodeToString(TurnChangedPayload(other.orEmpty(), g.turnNumber)))
        startTimer(g)
        both(g, "TURN_TIMER", timer(g))
    }

    /** Runs the turn timer; if nothing restarted it by then, the player on turn times out. A pause stops it. */
    private fun startTimer(g: GameRec) {
        val run = ++g.timerRun
        g.turnEnds = now() + s.turnSeconds * 1000L
        s.scope.launch {
            delay(s.turnSeconds * 1000L)
            s.lock.withLock { if (g.timerRun == run && g.status == "IN_PROGRESS" && g.pausedBy == null) timedOut(g) }
        }
    }

    private fun secondsLeft(g: GameRec) = ((g.turnEnds - now() + 999) / 1000).toInt().coerceAtLeast(0)

    private fun timer(g: GameRec) = J.encodeToString(TurnTimerPayload(secondsLeft(g), s.turnSeconds, g.currentTurn.orEmpty()))

    /** The player on turn let the timer run out: both are told; the [MAX_TIMEOUTS]th time he loses, else the turn passes. */
    private suspend fun timedOut(g: GameRec) {
        val p = g.currentTurn ?: return
        val n = (g.timeouts[p] ?: 0) + 1
        g.timeouts[p] = n
        both(g, "TURN_TIMEOUT", J.encodeToString(TurnTimeoutPayload(p, n, MAX_TIMEOUTS)))
        if (n >= MAX_TIMEOUTS) forfeit(g, p) else nextTurn(g)
    }

    private fun end(g: GameRec) = GameEndPayload(g.winnerId, g.points?.first ?: 0f, g.points?.second ?: 0f,
        player1ScoreId = g.scoreIds[g.player1Id], player2ScoreId = g.player2Id?.let { g.scoreIds[it] })

    /** Last move played: column points decide, both scores are recorded, both players get GAME_END. */
    private suspend fun finish(g: GameRec) {
        val (pa, pb, winner) = st.result(g)
        g.points = pa to pb; g.winnerId = winner; g.status = "FINISHED"; g.finishedAt = now(); g.crashedPlayerId = null
        val totals = g.players().associateWith { st.columnTotals(g, it).sum() }
        g.players().forEach { pl ->
            val outcome = when (winner) { null -> "DRAW"; pl -> "VICTORY"; else -> "DEFEAT" }
            val body = st.scoreBody(g, pl, totals[g.other(pl)] ?: 0, outcome)
            g.scoreIds[pl] = ScoreRec(newId(), pl, g.gameType, totals[pl] ?: 0, body).also { st.scores += it }.id
        }
        both(g, "GAME_END", J.encodeToString(end(g)))
    }

    /** [loser] gives up (ABANDON, REST forfeit or a declined rejoin): the opponent wins. */
    suspend fun forfeit(g: GameRec, loser: String) {
        val winner = g.other(loser)
        g.status = "FINISHED"; g.finishedAt = now(); g.winnerId = winner; g.crashedPlayerId = null; g.pausedBy = null
        if (winner == null) return
        socket(g, winner)?.msg("OPPONENT_FORFEITED", OpponentForfeitedPayload(loser, st.name(loser).orEmpty(), canContinueSolo = false))
        socket(g, loser)?.msg("GAME_END", end(g))
    }

    /** A game socket closed: if the game goes on, the opponent is told and the player has [StubServer.recoverySeconds] to come back. */
    private suspend fun dropped(gameId: String, player: String, ws: WebSocketSession) {
        val room = rooms[gameId] ?: return
        if (room[player] !== ws) return
        room -= player
        val g = st.games[gameId]?.takeIf { it.status == "IN_PROGRESS" && it.crashedPlayerId == null } ?: return
        val at = now()
        g.crashedPlayerId = player; g.crashedAt = at; g.deadline = at + s.recoverySeconds * 1000L
        socket(g, g.other(player))?.msg("OPPONENT_DISCONNECTED", OpponentDisconnectedPayload(player, iso(at), iso(g.deadline), s.recoverySeconds))
        s.scope.launch {
            delay(s.recoverySeconds * 1000L)
            s.lock.withLock {
                if (g.status != "IN_PROGRESS" || g.crashedPlayerId != player || g.crashedAt != at) return@withLock
                val winner = g.other(player).orEmpty()
                g.status = "FINISHED"; g.finishedAt = now(); g.winnerId = winner
                socket(g, winner)?.msg("CRASH_RECOVERY_EXPIRED", CrashRecoveryExpiredPayload(g.id, player, winner))
                socket(g, winner)?.msg("GAME_END", end(g))
            }
        }
    }
}
