// Stand-in for the game server (the FenneTia API that app/network and app/fennetia/sdk/control
// call), not the real one: a small HTTP server on the loopback address with in-memory state. The home
// data it publishes to every player (the remote strings) is in GameServer.json beside this file.
package standin

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.math.BigInteger
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.math.roundToLong

/**
 * The game server the app logs in to, earns and spends gems on, takes tickets from and sends game
 * records and ad logs to. It binds a free port on the loopback address; the app finds it through
 * [serverListUrl], which goes into SharedPreferences "FenneTia_SDKSettings", key "ServerListUrl".
 * The list names [baseUrl] for country "JP" (the default), and every endpoint is relative to it.
 * Requests are form-urlencoded; the JSON replies use the keys of the app.game classes. After
 * register_v4 or login_v4 a session cookie tells the account apart.
 */
class GameServer {

    /** One registered account; utm fields are those register_v4 received. */
    class Account(val uid: Int, val username: String, val password: String,
                  val utmCampaign: String, val utmSource: String, val utmMedium: String) {
        var nickname = "player$uid"
        var gems = 0
        var chances = MAX_CHANCES
        var refillStart = 0L
        var gameData: String? = null
        /** Set once a newer version took this account's data over with its gc token. */
        var moved = false
        var hash = ""
        var beginIdx = 0
        var endIdx = 0
    }

    /** One add_game_record call; moves and millis are only set for a finished game. */
    class Record(val uid: Int, val gameId: Long, val finished: Boolean, val moves: Int, val millis: Long, val at: Long)

    /** One ad log post (path without the base) with its form fields. */
    class AdLog(val path: String, val uid: Int, val fields: Map<String, List<String>>)

    private val lock = Any()
    private val gson = Gson()
    /** The home data fields published to every player, from GameServer.json: the remote strings. */
    @Suppress("UNCHECKED_CAST")
    private val published = GameServer::class.java.getResourceAsStream("GameServer.json")!!.reader()
        .use { gson.fromJson(it, Map::class.java) as Map<String, Any?> }
    private val random = SecureRandom()
    private val byName = LinkedHashMap<String, Account>()
    private val sessions = HashMap<String, Account>()
    private val gcTokens = HashMap<String, Account>()
    private val recordList = ArrayList<Record>()
    private val adLogList = ArrayList<AdLog>()
    private var nextGameId = 1000L
    private var server: HttpServer? = null

    /** Paths (without the base) whose next call fails with HTTP 500, once each (for tests' failed calls). */
    val failNext: MutableSet<String> = java.util.Collections.synchronizedSet(HashSet())
    val accounts: List<Account> get() = synchronized(lock) { byName.values.toList() }
    val records: List<Record> get() = synchronized(lock) { recordList.toList() }
    val adLogs: List<AdLog> get() = synchronized(lock) { adLogList.toList() }
    /** HomeData fields every log-in answers with besides the defaults (e.g. target_package_name, gems_multiplier). */
    @Volatile var homeExtra: Map<String, Any?> = emptyMap()

    val baseUrl: String get() = "${root(server)}/jp/"
    val serverListUrl: String get() = "${root(server)}/server_list.json"

    fun start(): GameServer = apply { server = startLocal(::handle) }

    /** Adds another player named [nickname] with one game finished now in [moves] and [millis] (for tests' boards). */
    fun addPlayer(nickname: String, moves: Int, millis: Long): Unit = synchronized(lock) {
        val a = Account(byName.size + 1, "seed${byName.size + 1}", hex(12), "", "", "").also { it.nickname = nickname }
        byName[a.username] = a
        recordList += Record(a.uid, nextGameId++, true, moves, millis, System.currentTimeMillis())
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) {
        val form = parseForm(ex.requestURI.rawQuery) + parseForm(String(ex.requestBody.readBytes()))
        val cookie = ex.requestHeaders.getFirst("Cookie")?.split(";")?.map { it.trim() }
            ?.firstOrNull { it.startsWith("session=") }?.removePrefix("session=")
        if (failNext.remove(ex.requestURI.path.removePrefix("/jp/"))) return ex.send(500, "text/plain", ByteArray(0))
        val reply = synchronized(lock) {
            val path = ex.requestURI.path
            if (path == "/server_list.json") serverList() else route(path.removePrefix("/jp/"), form, sessions[cookie], ex)
        }
        if (reply == null) ex.send(404, "text/plain", ByteArray(0))
        else ex.send(200, "application/json; charset=utf-8", gson.toJson(reply).toByteArray())
    }

    private fun route(path: String, f: Map<String, List<String>>, session: Account?, ex: HttpExchange): Map<String, Any?>? {
        fun field(name: String) = f[name]?.firstOrNull() ?: ""
        fun byCredentials() = byName[field("username")]?.takeIf { it.password == field("password") }
        when (path) {
            "user/register_v4" -> {
                val uid = byName.size + 1
                val a = Account(uid, "user$uid${hex(4)}", hex(12), field("utm_campaign"), field("utm_source"), field("utm_medium"))
                byName[a.username] = a
                // An install from an older version's upgrade link carries its gc token as campaign.
                val old = if (a.utmMedium == "Upgrade_Game") gcTokens[a.utmCampaign] else null
                a.gameData = old?.gameData
                old?.moved = true
                startSession(a, ex)
                return home(a) + mapOf("username" to a.username, "password" to a.password,
                    "game_data" to a.gameData, "upgrade_success" to (old != null))
            }
            "user/login_v4" -> {
                val a = byCredentials() ?: return mapOf("status" to "FAILED", "reason" to 0)
                startSession(a, ex)
                return home(a)
            }
            "giveaways_center/connect_game" -> {
                if (byCredentials() == null) return failed()
                return mapOf("status" to "SUCCESS", "game_data" to gcTokens[field("token")]?.gameData)
            }
            "giveaways_center/get_gems_num" -> {
                val a = byCredentials() ?: return mapOf("status" to "FAILED", "gems" to 0, "reason" to 0)
                if (a.moved) return mapOf("status" to "FAILED", "gems" to 0, "reason" to 1)
                return mapOf("status" to "SUCCESS", "gems" to a.gems, "reason" to 0)
            }
        }
        val a = session ?: return failed()
        return when (path) {
            "user/get_campaign" -> mapOf("status" to "SUCCESS", "campaign" to a.utmCampaign.ifEmpty { null })
            "user/get_basic_information_v2" -> profile(a, "SUCCESS")
            "user/set_basic_information" -> {
                val name = field("nickname")
                val error = when {
                    name.isBlank() -> "empty_nickname"
                    name.length > 32 -> "nickname_too_long_32"
                    byName.values.any { it !== a && it.nickname == name } -> "duplicated_nickname"
                    else -> null
                }
                if (error == null) a.nickname = name
                // The app stores the nickname of any answer, so a refused one carries the old name.
                if (error == null) profile(a, "SUCCESS") else profile(a, "FAILED") + mapOf("errors" to mapOf(error to true))
            }
            "giveaways_center/consume_gems" -> {
                val n = field("consume_gems_num").toIntOrNull() ?: -1
                if (n < 0 || n > a.gems) return mapOf("status" to "FAILED", "gems" to a.gems)
                a.gems -= n
                mapOf("status" to "SUCCESS", "gems" to a.gems)
            }
            "casual_games/earn_entry" -> {
                val n = field("entry_num").toIntOrNull() ?: -1
                // The hash must come from the validation_check of the previous reply; a wrong one
                // earns nothing and is answered with the same check again.
                if (n !in 0..5000 || field("validation_hash") != expectedHash(a)) {
                    return status(a, "FAILED") + mapOf("validation_check" to check(a), "entry_earned" to 0)
                }
                a.gems += n
                status(a, "SUCCESS") + mapOf("validation_check" to newCheck(a), "entry_earned" to n)
            }
            "casual_games/consume_chance" -> {
                val n = field("chance_num").toIntOrNull() ?: -1
                refill(a)
                if (n < 0 || n > a.chances) return status(a, "FAILED") + mapOf("msg" to "not enough chances")
                if (a.chances == MAX_CHANCES) a.refillStart = System.currentTimeMillis()
                a.chances -= n
                status(a, "SUCCESS") + mapOf("msg" to "")
            }
            "casual_games/add_game_play" -> status(a, "SUCCESS") + mapOf("game_id" to nextGameId++)
            "casual_games/add_game_record" -> {
                val finished = field("game_num") == "1"
                val millis = ((field("special_event_6").toDoubleOrNull() ?: 0.0) * 1000).roundToLong()
                val gameId = field("game_id").toLongOrNull() ?: 0L
                recordList += Record(a.uid, gameId, finished, field("special_event_2").toIntOrNull() ?: 0, millis, System.currentTimeMillis())
                f["game_data"]?.firstOrNull()?.let { a.gameData = it }
                status(a, "SUCCESS") + mapOf("game_id" to gameId.toInt(),
                    "player_status" to playerStatus(a) + mapOf("milking" to false, "milking_num" to 0))
            }
            "casual_games/get_leaderboard" ->
                leaderboard(a, field("leaderboard_type").toIntOrNull() ?: 0, field("leaderboard_class").toIntOrNull() ?: 8)
            "casual_games/get_gc_token" -> {
                val token = hex(16)
                gcTokens[token] = a
                mapOf("status" to "SUCCESS", "token" to token)
            }
            "casual_games/update_game_data" -> {
                a.gameData = field("game_data")
                mapOf("status" to "SUCCESS")
            }
            "rewarded_video/back_interstitial_log" -> {
                adLogList += AdLog(path, a.uid, f)
                mapOf("status" to "SUCCESS")
            }
            "rewarded_video/back_rewarded_video_log" -> {
                adLogList += AdLog(path, a.uid, f)
                mapOf("status" to "SUCCESS", "validation_check" to newCheck(a))
            }
            else -> null
        }
    }

    private fun serverList() = mapOf("announcement_url" to "${baseUrl}announcement", "default" to "JP",
        "list" to listOf(mapOf("country_code" to "JP", "base_url" to baseUrl)))

    private fun startSession(a: Account, ex: HttpExchange) {
        val id = hex(16)
        sessions[id] = a
        ex.responseHeaders.add("Set-Cookie", "session=$id; Path=/")
    }

    private fun failed() = mapOf("status" to "FAILED", "reason" to 0)

    /** The HomeData keys of login_v4 (and register_v4, whose AccountData extends it). */
    private fun home(a: Account): Map<String, Any?> {
        val logs = adLogList.filter { it.uid == a.uid && it.path.endsWith("back_interstitial_log") }
        val clicks = logs.count { it.fields["click"]?.firstOrNull() == "1" }
        val status = playerStatus(a)
        return mapOf(
            "uid" to a.uid, "status" to "SUCCESS", "reason" to 0, "limited_entry" to 0,
            "remain_refill_time" to status["remain_refill_time"], "refill_period" to REFILL_SECONDS,
            "entered_times" to 0, "free_entry_limit" to 0, "current_point" to 0, "continuous_login_days" to 1,
            "is_winner" to false, "is_reward_double" to false, "is_in_jp_config" to true, "is_in_jp_server" to true,
            "isUtm_medium_needed" to false, "validation_check" to newCheck(a), "player_status" to status,
            "nickname" to a.nickname, "avatar_picture" to "",
            "ad_info" to mapOf("clicks" to clicks, "impressions" to logs.size,
                "ctr" to if (logs.isEmpty()) 0f else clicks.toFloat() / logs.size, "last_500_ctr" to 0f),
            "drawables" to emptyList<Any>(), "forms" to emptyList<Any>(),
            "configs" to emptyList<Any>(), "in_app_docs_urls" to emptyList<Any>(), "ccr_configs" to emptyList<Any>(),
            "group" to mapOf("action_point_mode" to 0), "gems_multiplier" to 1.0f,
            "double_coupon_status" to mapOf("activated" to false, "has_coupon" to false),
            "timestamp" to System.currentTimeMillis()
        ) + published + homeExtra
    }

    private fun profile(a: Account, status: String) =
        mapOf("status" to status, "nickname" to a.nickname, "avatar_picture" to "")

    /** The shared part of the GameStatus, PlayResult, AddGamePlayResult and AddGameRecordResult replies. */
    private fun status(a: Account, status: String) = mapOf(
        "status" to status, "player_status" to playerStatus(a), "is_reward_double" to false,
        "double_coupon_status" to mapOf("activated" to false, "has_coupon" to false),
        "continuous_login" to mapOf("days" to 1, "changed" to false)
    )

    /** Tickets refill one per [REFILL_SECONDS] up to [MAX_CHANCES]. */
    private fun refill(a: Account) {
        val now = System.currentTimeMillis()
        if (a.chances >= MAX_CHANCES) return
        val refilled = ((now - a.refillStart) / (REFILL_SECONDS * 1000L)).toInt()
        a.chances = minOf(MAX_CHANCES, a.chances + refilled)
        a.refillStart += refilled * REFILL_SECONDS * 1000L
    }

    private fun playerStatus(a: Account): Map<String, Any> {
        refill(a)
        val remain = if (a.chances >= MAX_CHANCES) REFILL_SECONDS
        else REFILL_SECONDS - (System.currentTimeMillis() - a.refillStart) / 1000L
        return mapOf("total_entry" to a.gems, "limited_chances" to MAX_CHANCES, "refill_period" to REFILL_SECONDS,
            "remain_chances" to a.chances, "remain_refill_time" to remain)
    }

    private fun check(a: Account) = mapOf("hash" to a.hash, "begin_idx" to a.beginIdx, "end_idx" to a.endIdx)

    private fun newCheck(a: Account): Map<String, Any> {
        a.hash = hex(16)
        a.beginIdx = random.nextInt(16)
        a.endIdx = a.beginIdx + 1 + random.nextInt(16)
        return check(a)
    }

    /** What FenneTiaPrefs.computeHash sends for the last check: SHA-256 of the hash's substring. */
    private fun expectedHash(a: Account): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(a.hash.substring(a.beginIdx, a.endIdx).toByteArray())
        return String.format("%064x", BigInteger(1, digest))
    }

    /**
     * Rows of one board: type 0 today, 1 yesterday, 10 this week, 11 previous week (days in GMT+9);
     * class 8 finished games (most first), 9 best time in ms, 10 fewest moves.
     */
    private fun leaderboard(a: Account, type: Int, cls: Int): Map<String, Any> {
        val today = LocalDate.now(JST)
        val monday = today.with(DayOfWeek.MONDAY)
        val (from, to) = when (type) {
            1 -> today.minusDays(1) to today
            10 -> monday to monday.plusDays(7)
            11 -> monday.minusDays(7) to monday
            else -> today to today.plusDays(1)
        }
        val range = from.atStartOfDay(JST).toInstant().toEpochMilli() until to.atStartOfDay(JST).toInstant().toEpochMilli()
        val scores = recordList.filter { it.finished && it.at in range }.groupBy { it.uid }.map { (uid, rs) ->
            uid to when (cls) {
                9 -> rs.minOf { it.millis }
                10 -> rs.minOf { it.moves.toLong() }
                else -> rs.size.toLong()
            }
        }.sortedBy { if (cls == 9 || cls == 10) it.second else -it.second }
        val nicknames = byName.values.associate { it.uid to it.nickname }
        val rows = scores.mapIndexed { i, (uid, score) -> row(uid, i + 1, nicknames[uid] ?: "", score.toString()) }
        val mine = rows.indexOfFirst { it["user_id"] == a.uid }
        val me = rows.getOrNull(mine) ?: row(a.uid, 0, a.nickname, "")
        return mapOf(
            "status" to "SUCCESS", "current_user" to me, "leaders" to rows.take(100),
            "higher_ranked_user" to (rows.getOrNull(mine - 1) ?: me),
            "last_update_time" to DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now(JST)) + " (GMT+9)"
        )
    }

    private fun row(uid: Int, rank: Int, nickname: String, score: String) = mapOf(
        "user_id" to uid, "rank" to rank, "nickname" to nickname, "score" to score,
        "consume_chances" to true, "challengable" to false
    )

    private fun hex(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    companion object {
        const val MAX_CHANCES = 5
        const val REFILL_SECONDS = 1800L
        private val JST = ZoneOffset.ofHours(9)
    }
}

/** Starts a JDK HTTP server on a free port of the loopback address; requests run one at a time. */
internal fun startLocal(handler: (HttpExchange) -> Unit): HttpServer =
    HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { ex ->
            try {
                handler(ex)
            } catch (e: Exception) {
                ex.send(500, "text/plain", e.toString().toByteArray())
            } finally {
                ex.close()
            }
        }
        start()
    }

/** "http://host:port" of a started server. */
internal fun root(server: HttpServer?): String {
    val address = checkNotNull(server) { "server not started" }.address
    val host = address.address.hostAddress.let { if (':' in it) "[$it]" else it }
    return "http://$host:${address.port}"
}

internal fun HttpExchange.send(code: Int, type: String, body: ByteArray) {
    responseHeaders.set("Content-Type", type)
    sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
    if (body.isNotEmpty()) responseBody.write(body)
}

/** Fields of a form body or query; a repeated name keeps every value in order. */
internal fun parseForm(text: String?): Map<String, List<String>> =
    (text ?: "").split("&").filter { it.isNotEmpty() }.map { pair ->
        val (k, v) = (pair.split("=", limit = 2) + "").take(2).map { URLDecoder.decode(it, "UTF-8") }
        k to v
    }.groupBy({ it.first }, { it.second })

/** A solid [size]x[size] RGB PNG, for the images the stand-ins serve. */
internal fun solidPng(size: Int, rgb: Int): ByteArray {
    val pixels = ByteArrayOutputStream()
    DeflaterOutputStream(pixels).use { z ->
        repeat(size) {
            z.write(0)
            repeat(size) { z.write(rgb shr 16); z.write(rgb shr 8); z.write(rgb) }
        }
    }
    val out = ByteArrayOutputStream()
    val data = DataOutputStream(out)
    fun chunk(type: String, body: ByteArray) {
        val typed = type.toByteArray() + body
        data.writeInt(body.size)
        data.write(typed)
        data.writeInt(CRC32().apply { update(typed) }.value.toInt())
    }
    data.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
    chunk("IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(8).put(2).put(0).put(0).put(0).array())
    chunk("IDAT", pixels.toByteArray())
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}
