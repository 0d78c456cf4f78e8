/*
 * Spends the given number of gems through a form POST and returns the balance the server reports,
 * or null on any network, HTTP or parsing error.
 */
package app.fennetia.sdk.control

import android.util.Log
import app.game.GemsBalance
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.await
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object ConsumeGemsControl {

    interface ConsumeGemsApi {
        @FormUrlEncoded
        @POST("giveaways_center/consume_gems")
        fun consumeGems(@Field("consume_gems_num") gemsNum: Int): Call<GemsBalance>
    }

    suspend fun start(retrofit: Retrofit, gemsNum: Int): GemsBalance? {
        return try {
            val api = retrofit.create(ConsumeGemsApi::class.java)
            // The count is sent unvalidated as consume_gems_num, and nothing is changed locally.
            api.consumeGems(gemsNum).await()
        } catch (e: Exception) {
            Log.e("UtilsV4", Exception("app.fennetia.sdk.control.e start. ${e.message}").toString())
            return null
        }
    }

}
