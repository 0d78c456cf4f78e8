// Stand-in for the cross-promotion (IAA) server, not the real one: a small HTTP server on the
// loopback address that answers the IAA info request and serves the images it names.
package standin

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

/**
 * The IAA server CommonLibInitCoroutine posts its stats to. The app reads [iaaInfoUrl] from
 * SharedPreferences "IaaLibPrefs", key "IaaInfoUrl", and [actionLogUrl] from key "IaaActionLogUrl".
 * The answer is [reply] (JSON text), or by default one image IAA whose picture is [imageUrl].
 * [letterImageUrl] serves the picture of the helpers' letter (SharedPreferences "HelpersLetter",
 * key "HelpersLetterUrl").
 */
class IaaServer {
    private var server: HttpServer? = null
    private val posts = ArrayList<String>()
    private val actionLog = ArrayList<String>()
    private val image = solidPng(64, 0x2E7D32)
    private val letterImage = solidPng(64, 0xF9A825)

    /** JSON text answered to the info request; null answers [defaultReply]. */
    @Volatile
    var reply: String? = null

    /** The stats bodies the app posted, oldest first. */
    val statsPosts: List<String> get() = synchronized(posts) { posts.toList() }

    /** The action names (loadIAA, showIAA, pressButton...) the app logged, oldest first. */
    val actions: List<String> get() = synchronized(actionLog) { actionLog.toList() }

    val iaaInfoUrl: String get() = "${root(server)}/prod/iaa/get_iaa_info"
    val actionLogUrl: String get() = "${root(server)}/prod/iaastatistics/actionlog"
    val imageUrl: String get() = "${root(server)}/iaa.png"
    val letterImageUrl: String get() = "${root(server)}/letter.png"

    fun start(): IaaServer = apply { server = startLocal(::handle) }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** One image IAA promoting the quiz game, with the keys IaaParser and IaaSettingsReader read. */
    fun defaultReply(): String = Gson().toJson(mapOf("iaa" to mapOf(
        "id" to 1, "type" to "promotion", "history" to "[1]", "imageUrl" to imageUrl,
        "acceptBtnText" to "Play", "acceptBtnTextColor" to "#FFFFFF", "acceptBtnBgColor" to "#2E7D32",
        "cancelBtnTextColor" to "#424242", "cancelBtnBgColor" to "#E0E0E0",
        "marketUrl" to "market://details?id=app.free.quiz.jp",
        "iaaName" to "quiz_promotion", "appFrom" to "klondike", "appTo" to "app.free.quiz.jp"
    )))

    private fun handle(ex: HttpExchange) {
        when (ex.requestURI.path) {
            "/prod/iaa/get_iaa_info" -> {
                synchronized(posts) { posts += String(ex.requestBody.readBytes()) }
                ex.send(200, "application/json; charset=utf-8", (reply ?: defaultReply()).toByteArray())
            }
            "/prod/iaastatistics/actionlog" -> {
                val action = Gson().fromJson(String(ex.requestBody.readBytes()), Map::class.java)["action"]
                synchronized(actionLog) { actionLog += action.toString() }
                ex.send(200, "application/json; charset=utf-8", "{}".toByteArray())
            }
            "/iaa.png" -> ex.send(200, "image/png", image)
            "/letter.png" -> ex.send(200, "image/png", letterImage)
            else -> ex.send(404, "text/plain", ByteArray(0))
        }
    }
}
