/*
 * Reports one game play to the server with a bodyless POST and returns the parsed result, or null
 * when the call fails.
 */
package app.fennetia.sdk.control

import android.util.Log
import app.game.AddGamePlayResult
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.await
import retrofit2.http.POST

object AddGamePlayControl {

    interface AddGamePlayApi {
        @POST("casual_games/add_game_play")
        fun addGamePlay(): Call<AddGamePlayResult>
    }

    suspend fun start(retrofit: Retrofit): AddGamePlayResult? {
        Log.d("AddGamePlayControl", "start")
        return try {
            // await throws on an HTTP error status or an empty body, and the catch turns either
            // case into null.
            retrofit.create(AddGamePlayApi::class.java).addGamePlay().await()
        } catch (e: Exception) {
            Log.e("UtilsV4", Exception("AddGamePlayControl start. ${e.message}").toString())
            null
        }
    }

}
