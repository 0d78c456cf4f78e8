/*
 * Suspends until the helper yields the client and returns it unchanged. Nothing is cached here, so
 * each call asks the helper again.
 */
package fennetia

import android.content.Context
import app.network.ApiClient
import app.network.FenneTiaHelper

/**
 * Gives GcHelper the cookie client of the game server, on the base URL picked from the server list.
 */
object GcTokenProvider {
    suspend fun fetch(context: Context): ApiClient = FenneTiaHelper.getRetrofit(context)
}
