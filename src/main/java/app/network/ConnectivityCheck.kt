/*
 * A Callable, so it can be submitted to an executor, since execute blocks the calling thread.
 */
package app.network

import java.io.IOException
import java.util.concurrent.Callable
import okhttp3.Request

/**
 * Pings the game server (a HEAD request to the cookie client's base URL). Any HTTP answer counts
 * as connected; a network failure gives false.
 */
class ConnectivityCheck(private val api: FenneTiaApi) : Callable<Boolean> {
    override fun call(): Boolean {
        val request = Request.Builder().url(api.cookieService.baseUrl().toUrl()).head().build()
        return try {
            // The response is closed at once to release its connection; its status is not read.
            api.cookieService.callFactory().newCall(request).execute().close()
            true
        } catch (e: IOException) {
            false
        }
    }
}
