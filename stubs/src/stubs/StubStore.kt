// Stand-in for the game's server, not part of the game: the in-memory data of the stand-in server
// (accounts, tokens, friends, invitations, games, scores, caches) and the views computed from it.
package stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import net.syveria.chris.zenvinex.database.models.GameMode
import net.syveria.chris.zenvinex.database.models.ScoreCategory
import net.syveria.chris.zenvinex.game.ScoreCalculator
import net.syveria.chris.zenvinex.network.models.Game
import net.syveria.chris.zenvinex.network.models.GameTypeDetailedStats
import net.syveria.chris.zenvinex.network.models.Player
import net.syveria.chris.zenvinex.network.models.PlayerSettings
import net.syveria.chris.zenvinex.network.models.PlayerStats
import net.syveria.chris.zenvinex.network.models.SaveGameCacheRequest
import net.syveria.chris.zenvinex.network.models.SaveGameStateRequest
import net.syveria.chris.zenvinex.network.models.ScoreLeaderboardEntry
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID

/**
 * Every record lives in plain mutable maps and lists with no locking of their own, and each view
 * is computed again on every call from them. columnsOf rebuilds an online game's grids from
 * GameRec.cells: it places each move into 19-row columns and fills the subtotal, bonus and total
 * rows. columnTotals, result, scoreBody and game all depend on that layout, so changing it changes
 * winners and recorded scores. Stats combine finished two-player games and bot results, through
 * results and streaks, with stored ScoreRec bodies. Figure counts are read back from the scoreData
 * columns those bodies carry.
 */
const val DAY_MS = 86_400_000L
const val ONLINE_MS = 120_000L          // a heartbeat every 60 s keeps a player "online"
const val DAILY_DUELS = 3               // duels a day without a subscription
const val MAX_PAUSES = 2                // pauses a player may take in a game (the client's playerPausesRemaining)
const val MAX_TIMEOUTS = 3              // turn timeouts before the game is lost (the client's default maxTimeouts)

fun now() = System.currentTimeMillis()
fun iso(ms: Long): String = Instant.ofEpochMilli(ms).toString()
fun dayOf(ms: Long): LocalDate = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate()
fun newId(): String = UUID.randomUUID().toString()

/** ZENVINEX / CLASSIC / ALLER_RETOUR from any spelling the client uses ("aller_retour", "allerretour" ...). */
fun gameTypeOf(s: String?): String = when (s?.uppercase()?.replace("_", "")?.replace("-", "")) {
    "CLASSIC" -> "CLASSIC"
    "ALLERRETOUR" -> "ALLER_RETOUR"
    else -> "ZENVINEX"
}

/** The lowercase key of stats objects and invitations: zenvinex / classic / allerretour. */
fun typeKey(gameType: String) = gameType.lowercase().replace("_", "")

fun JsonObject.str(k: String) = (this[k] as? JsonPrimitive)?.contentOrNull
fun JsonObject.int(k: String) = (this[k] as? JsonPrimitive)?.intOrNull
fun JsonObject.bool(k: String) = (this[k] as? JsonPrimitive)?.booleanOrNull

class Account(val id: String, val email: String, var username: String, val password: String?, val googleId: String?) {
    val createdAt = now()
    var lastLoginAt: Long? = null
    var lastSeen = 0L
    var settings = PlayerSettings()
    var fcmToken: String? = null
    var platform: String? = null        // X-Platform header of the last authenticated call
    var plan: String? = null            // set only by StubServer.setSubscription (tests)
    var planStart = 0L
    var planEnd = 0L
    fun activePlan() = plan?.takeIf { planEnd > now() }
}

class Friendship(val id: String, val fromId: String, val toId: String) { var status = "PENDING" }

class Invitation(val id: String, val fromId: String, var toId: String, val gameType: String, val gameId: String, val code: String?) {
    val createdAt = now()
    val expiresAt = createdAt + DAY_MS
    var status = "PENDING"
    fun currentStatus() = if (status == "PENDING" && now() > expiresAt) "EXPIRED" else status
}

class GameRec(val id: String, val type: String, var gameType: String, val player1Id: String, var player2Id: String?, val privateCode: String?) {
    val createdAt = now()
    var status = "WAITING"
    var currentTurn: String? = null
    var moves = 0
    var moved = false
    var winnerId: String? = null
    var finishedAt: Long? = null
    var points: Pair<Float, Float>? = null
    val cells = mutableMapOf<String, MutableMap<Pair<Int, Int>, Int>>()   // player -> (row, column) -> score
    val grids = mutableMapOf<String, List<Int>>()                          // player -> last flattened grid
    var dice = List(5) { 0 }
    var kept = List(5) { false }
    var rollCount = 0
    var pausedBy: String? = null
    var pausedAt: Long? = null
    val pausesUsed = mutableMapOf<String, Int>()
    var crashedPlayerId: String? = null
    var crashedAt = 0L
    var deadline = 0L
    val scoreIds = mutableMapOf<String, String>()
    var timerRun = 0                    // bumped at each start of the turn timer: an older timer then does nothing
    var turnEnds = 0L                   // when the running turn timer runs out
    val timeouts = mutableMapOf<String, Int>()
    /** The move being played, counted from 1 as the client shows it. */
    val turnNumber get() = moves + 1
    fun players() = listOfNotNull(player1Id, player2Id)
    fun other(p: String) = if (p == player1Id) player2Id else player1Id
    val totalMoves get() = when (gameType) { "CLASSIC" -> 28; "ALLER_RETOUR" -> 84; else -> 140 }
}

class ScoreRec(val id: String, val playerId: String, val gameMode: String, val totalScore: Int, val body: JsonObject) {
    val at = now()
    val playMode get() = body.str("playMode") ?: "SOLO"
    /** The 19-row columns of scoreData (GameScoreData), empty when the client sent none. */
    val columns: List<List<Int>> get() = (body["scoreData"] as? JsonObject)?.get("columns")?.jsonArray
        ?.map { c -> c.jsonObject["scores"]?.jsonArray?.map { (it as JsonPrimitive).intOrNull ?: 0 } ?: emptyList() } ?: emptyList()
}

class BotResult(val playerId: String, val gameType: String, val botLevel: Int, val isWin: Boolean) { val at = now() }

/** One result of a duel, bot or online, for streaks and win counts: true win, false loss, null draw. */
class DuelResult(val at: Long, val gameType: String, val win: Boolean?, val online: Boolean)

class StubStore {
    val accounts = mutableMapOf<String, Account>()
    val tokens = mutableMapOf<String, String>()                // token -> account id
    val friendships = mutableListOf<Friendship>()
    val invitations = mutableListOf<Invitation>()
    val games = mutableMapOf<String, GameRec>()
    val scores = mutableListOf<ScoreRec>()
    val botResults = mutableListOf<BotResult>()
    val gameStates = mutableMapOf<String, MutableMap<String, Pair<SaveGameStateRequest, Long>>>()   // player -> session
    val gameCaches = mutableMapOf<String, MutableMap<String, Pair<SaveGameCacheRequest, Long>>>()   // player -> game
    val searching = mutableMapOf<String, List<String>>()     // player -> game types searched (kept by the sockets)

    fun byEmail(email: String) = accounts.values.find { it.email.equals(email.trim(), true) }
    fun byName(name: String) = accounts.values.find { it.username.equals(name.trim(), true) }
    fun name(id: String?) = accounts[id]?.username

    fun issueToken(a: Account): String {
        a.lastLoginAt = now(); a.lastSeen = now()
        return (newId() + newId()).replace("-", "").also { tokens[it] = a.id }
    }

    fun player(a: Account) = Player(
        id = a.id, email = a.email, username = a.username, googleId = a.googleId,
        subscriptionTier = a.activePlan(), createdAt = iso(a.createdAt), lastLoginAt = a.lastLoginAt?.let(::iso),
        moveConfirmation = a.settings.moveConfirmation, botDifficulty = a.settings.botDifficulty,
    )

    fun game(g: GameRec) = Game(
        id = g.id, type = g.type, gameType = g.gameType, status = g.status, player1Id = g.player1Id, player2Id = g.player2Id,
        player1Username = name(g.player1Id), player2Username = name(g.player2Id),
        player1Scores = g.grids[g.player1Id]?.joinToString(",", "[", "]"), player2Scores = g.player2Id?.let { g.grids[it] }?.joinToString(",", "[", "]"),
        player1ColumnScores = columnTotals(g, g.player1Id).joinToString(",", "[", "]"),
        player2ColumnScores = g.player2Id?.let { columnTotals(g, it).joinToString(",", "[", "]") },
        player1Points = g.points?.first, player2Points = g.points?.second, currentTurn = g.currentTurn, turnNumber = g.turnNumber,
        winnerId = g.winnerId, privateCode = g.privateCode, pausedBy = g.pausedBy, pausedAt = g.pausedAt?.let(::iso),
        createdAt = iso(g.createdAt), finishedAt = g.finishedAt?.let(::iso), crashedPlayerId = g.crashedPlayerId,
    )

    fun friendsOf(id: String) = friendships.filter { it.status == "ACCEPTED" && (it.fromId == id || it.toId == id) }
        .map { if (it.fromId == id) it.toId else it.fromId }

    fun isOnline(a: Account) = now() - a.lastSeen < ONLINE_MS

    /** Duels (matchmaking games) this player started today; a subscription lifts the daily limit. */
    fun duelsLeft(a: Account): Int {
        if (a.activePlan() != null) return DAILY_DUELS
        val today = dayOf(now())
        return (DAILY_DUELS - games.values.count { it.type == "DUEL" && a.id in it.players() && it.status != "WAITING" && dayOf(it.createdAt) == today }).coerceAtLeast(0)
    }

    // ---------- grids of online games: the 19-row columns rebuilt from the moves ----------

    /** Column count and the (column, row) of the 19-row layout for a move of this game type. */
    private fun layout(gameType: String) = when (gameType) { "CLASSIC" -> 1; "ALLER_RETOUR" -> 3; else -> 5 }
    private fun cellOf(gameType: String, row: Int, column: Int): Pair<Int, Int> =
        if (gameType == "CLASSIC") 0 to (if (column == 0) row - 2 else row + 8) else (column - 1) to row

    fun columnsOf(g: GameRec, player: String): List<List<Int>> {
        val cols = List(layout(g.gameType)) { IntArray(19) }
        g.cells[player].orEmpty().forEach { (rc, score) ->
            val (c, r) = cellOf(g.gameType, rc.first, rc.second)
            if (c in cols.indices && r in 0..18) cols[c][r] = score
        }
        return cols.map { col ->
            val upper = (0..5).sumOf { col[it] }
            val bonus = if (upper > 60) 30 else 0
            val lower = (8..15).sumOf { col[it] }
            col[6] = upper; col[7] = bonus; col[16] = lower; col[17] = upper + bonus; col[18] = upper + bonus + lower
            col.toList()
        }
    }

    fun columnTotals(g: GameRec, player: String) = columnsOf(g, player).map { it[18] }

    /** Column points (LIB 2, DES 3, MON 4, SEC 3, ANN 3, a tie shares them) and the winner; Classic goes by total. */
    fun result(g: GameRec): Triple<Float, Float, String?> {
        val p2 = g.player2Id ?: return Triple(0f, 0f, g.player1Id)
        val a = columnTotals(g, g.player1Id); val b = columnTotals(g, p2)
        if (g.gameType == "CLASSIC") {
            val w = when { a.sum() > b.sum() -> g.player1Id; a.sum() < b.sum() -> p2; else -> null }
            return Triple(0f, 0f, w)
        }
        var pa = 0f; var pb = 0f
        a.indices.forEach { i ->
            val pts = ScoreCalculator.getDuelColumnPoints(i + 1).toFloat()
            when { a[i] > b[i] -> pa += pts; a[i] < b[i] -> pb += pts; else -> { pa += pts / 2; pb += pts / 2 } }
        }
        return Triple(pa, pb, when { pa > pb -> g.player1Id; pa < pb -> p2; else -> null })
    }

    private val columnTypes = listOf("LIB", "DES", "MON", "SEC", "ANN")

    /** The score body a client would submit, built for each player of a finished online game. */
    fun scoreBody(g: GameRec, player: String, opponentScore: Int, result: String): JsonObject {
        val cols = columnsOf(g, player)
        return buildJsonObject {
            put("gameMode", g.gameType); put("totalScore", cols.sumOf { it[18] }); put("playedAt", iso(now()))
            put("playMode", "MULTI"); put("opponentName", name(g.other(player))); put("opponentScore", opponentScore)
            put("gameResult", result); put("sessionId", g.id)
            put("cellScores", g.grids[player]?.joinToString(",", "[", "]"))
            put("columnScores", cols.joinToString(",", "[", "]") { it[18].toString() })
            put("scoreData", buildJsonObject {
                put("gameType", g.gameType); put("gameScore", cols.sumOf { it[18] })
                put("columns", buildJsonArray {
                    cols.forEachIndexed { i, c -> add(buildJsonObject { put("type", columnTypes[i]); put("scores", JsonArray(c.map { JsonPrimitive(it) })) }) }
                })
            })
        }
    }

    // ---------- scores, levels, ranks ----------

    fun scoresOf(mode: String) = scores.filter { it.gameMode == mode }
    fun bestPerPlayer(mode: String, among: Collection<String>? = null) = scoresOf(mode)
        .filter { among == null || it.playerId in among }
        .groupBy { it.playerId }.map { (_, l) -> l.maxBy { it.totalScore } }.sortedByDescending { it.totalScore }

    fun entry(s: ScoreRec) = ScoreLeaderboardEntry(
        scoreId = s.id, id = s.id, playerId = s.playerId, playerName = name(s.playerId) ?: "Unknown",
        totalScore = s.totalScore, gameMode = s.gameMode, playedAt = s.body.str("playedAt") ?: iso(s.at),
        scoreData = s.body["scoreData"]?.toString(),
    )

    /** Level 0..5 (white..black) = the colour of the player's best score in that mode. */
    fun level(player: String, mode: String): Int {
        val best = scoresOf(mode).filter { it.playerId == player }.maxOfOrNull { it.totalScore } ?: return 0
        return 5 - ScoreCategory.fromScore(best, GameMode.valueOf(mode)).ordinal
    }

    fun rank(player: String, mode: String) = bestPerPlayer(mode).indexOfFirst { it.playerId == player }.takeIf { it >= 0 }?.plus(1)

    // ---------- duel results and stats ----------

    fun results(player: String): List<DuelResult> {
        val online = games.values.filter { it.status == "FINISHED" && it.player2Id != null && player in it.players() }
            .map { DuelResult(it.finishedAt ?: it.createdAt, it.gameType, it.winnerId?.let { w -> w == player }, true) }
        val bots = botResults.filter { it.playerId == player }.map { DuelResult(it.at, gameTypeOf(it.gameType), it.isWin, false) }
        return (online + bots).sortedBy { it.at }
    }

    fun streaks(results: List<DuelResult>): Pair<Int, Int> {
        var cur = 0; var best = 0
        results.forEach { cur = if (it.win == true) cur + 1 else 0; best = maxOf(best, cur) }
        return cur to best
    }

    private val figureRows = listOf(7, 8, 9, 10, 11, 14, 15)   // bonus, brelan, full, suite, carré, moins 8, yams

    /** Per figure row, the number of columns where it scored, over the given scores. */
    private fun figures(list: List<ScoreRec>) = figureRows.map { r -> list.sumOf { s -> s.columns.count { it.getOrElse(r) { 0 } > 0 } } }

    fun playerStats(a: Account): PlayerStats {
        val mine = scores.filter { it.playerId == a.id }
        val res = results(a.id)
        val (cur, best) = streaks(res)
        val f = figures(mine)
        val online = games.values.filter { it.status == "FINISHED" && it.player2Id != null && a.id in it.players() }
        val solo = mine.count { it.playMode == "SOLO" }
        return PlayerStats(
            playerId = a.id, username = a.username,
            gamesPlayed = solo + res.size, gamesWon = res.count { it.win == true }, gamesLost = res.count { it.win == false },
            gamesDraw = res.count { it.win == null }, winStreak = cur, bestWinStreak = best,
            rank = 1 + accounts.values.count { other -> other.id != a.id && res.count { it.win == true } < results(other.id).count { it.win == true } },
            bonusCount = f[0], brelanCount = f[1], fullCount = f[2], suiteCount = f[3], carreCount = f[4], moins8Count = f[5], yamsCount = f[6],
            columnsPlayed = mine.sumOf { it.columns.size }, soloGames = solo, botGames = res.count { !it.online },
            friendsGames = online.count { it.type == "FRIENDS" }, duelGames = online.count { it.type == "DUEL" },
        )
    }

    fun detailed(player: String, list: List<ScoreRec>, res: List<DuelResult>, unfinished: Int): GameTypeDetailedStats {
        val cols = list.sumOf { it.columns.size }
        val f = figures(list)
        fun rate(n: Int, of: Int) = if (of == 0) 0f else n * 100f / of
        val (cur, best) = streaks(res)
        val colours = list.groupingBy { ScoreCategory.fromScore(it.totalScore, GameMode.valueOf(it.gameMode)) }.eachCount()
        val xp = list.groupBy { it.gameMode }.entries.sumOf { (mode, l) ->
            val c = l.groupingBy { ScoreCategory.fromScore(it.totalScore, GameMode.valueOf(mode)) }.eachCount()
            ScoreCategory.calculateXP(c[ScoreCategory.BLANC] ?: 0, c[ScoreCategory.JAUNE] ?: 0, c[ScoreCategory.VERT] ?: 0,
                c[ScoreCategory.BLEU] ?: 0, c[ScoreCategory.ROUGE] ?: 0, c[ScoreCategory.NOIR] ?: 0, GameMode.valueOf(mode))
        }
        val won = res.count { it.win == true }
        val finished = list.size
        return GameTypeDetailedStats(
            gamesPlayed = list.size, gamesWon = won, gamesLost = res.count { it.win == false }, winRate = rate(won, res.size),
            avgScore = if (list.isEmpty()) 0 else list.sumOf { it.totalScore } / list.size,
            bestScore = list.maxOfOrNull { it.totalScore } ?: 0, worstScore = list.minOfOrNull { it.totalScore } ?: 0,
            currentStreak = cur, bestStreak = best,
            bonusCount = f[0], bonusRate = rate(f[0], cols), brelanCount = f[1], brelanRate = rate(f[1], cols),
            fullCount = f[2], fullRate = rate(f[2], cols), suiteCount = f[3], suiteRate = rate(f[3], cols),
            carreCount = f[4], carreRate = rate(f[4], cols), moins8Count = f[5], moins8Rate = rate(f[5], cols),
            yamsCount = f[6], yamsRate = rate(f[6], cols),
            finishedGames = finished, unfinishedGames = unfinished,
            finishedRate = rate(finished, finished + unfinished), unfinishedRate = rate(unfinished, finished + unfinished),
            colorDistribution = colours.mapKeys { it.key.name }, totalXP = xp,
        )
    }

    /** Games of this player still open on the server (saved solo states, cached duels), by game type. */
    fun unfinished(player: String, mode: String?) =
        gameStates[player].orEmpty().values.count { mode == null || gameTypeOf(it.first.gameType) == mode } +
            gameCaches[player].orEmpty().values.count { mode == null || gameTypeOf(it.first.gameType) == mode }

    fun achievementStats(player: String, mode: String): JsonElement {
        val list = scores.filter { it.playerId == player && it.gameMode == mode }
        return buildJsonObject {
            put("gameType", mode); put("gamesPlayed", list.size); put("bestScore", list.maxOfOrNull { it.totalScore } ?: 0)
            put("maxBonusColumns", list.maxOfOrNull { s -> s.columns.count { it[7] > 0 } } ?: 0)
            put("maxYamsColumns", list.maxOfOrNull { s -> s.columns.count { it[15] > 0 } } ?: 0)
            put("maxMoins8AndYamsColumns", list.maxOfOrNull { s -> s.columns.count { it[14] > 0 && it[15] > 0 } } ?: 0)
            put("maxFilledCells", list.maxOfOrNull { s -> s.columns.sumOf { c -> (0..18).count { it !in listOf(6, 7, 16, 17, 18) && c[it] > 0 } } } ?: 0)
        }
    }
}
