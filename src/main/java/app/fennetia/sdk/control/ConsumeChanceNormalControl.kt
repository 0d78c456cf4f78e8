/*
 * Asks the server to consume the given number of chances and returns the resulting PlayResult, or
 * null if the request or the response parsing fails.
 */
package app.fennetia.sdk.control

import android.util.Log
import app.game.PlayResult
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.await
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object ConsumeChanceNormalControl {

    interface ConsumeChanceApi {
        @FormUrlEncoded
        @POST("casual_games/consume_chance")
        fun consumeChance(@Field("chance_num") chanceNum: Int): Call<PlayResult>
    }

    suspend fun start(retrofit: Retrofit, chanceNum: Int): PlayResult? {
        return try {
            val api = retrofit.create(ConsumeChanceApi::class.java)
            // chanceNum is sent unchecked, so zero or negative values reach the server as given.
            api.consumeChance(chanceNum).await()
        } catch (e: Exception) {
            Log.e("UtilsV4", Exception("app.fennetia.sdk.control.d start. ${e.message}").toString())
            return null
        }
    }

}
