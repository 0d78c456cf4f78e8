/*
 * Fetches a game-center token through a suspending Retrofit method and returns it, or null when
 * the request fails.
 */
package app.fennetia.sdk.control

import android.util.Log
import app.game.GetGcTokenResult
import retrofit2.Retrofit
import retrofit2.http.POST

object GetGcTokenControl {

    interface GetGcTokenApi {
        @POST("casual_games/get_gc_token")
        suspend fun getGcToken(): GetGcTokenResult
    }

    suspend fun start(retrofit: Retrofit): GetGcTokenResult? {
        return try {
            Log.d("GetGcTokenControl", "start")
            val api = retrofit.create(GetGcTokenApi::class.java)
            // Unlike the Call-based endpoints, this suspend method throws directly on HTTP errors,
            // which land in the same catch.
            return api.getGcToken()

        } catch (e: Exception) {
            Log.e("UtilsV4", Exception("GetGcTokenControl start. ${e.message}").toString())
            return null
        }
    }
}
