/*
 * Creates a Retrofit service for one POST endpoint and awaits it from a coroutine. Any failure
 * becomes null, so callers only check for a missing result.
 */
package app.fennetia.sdk.control

import android.util.Log
import app.game.CampaignResult
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.await
import retrofit2.http.POST

/**
 * Asks the game server for the account's campaign (used as utm_campaign once stored).
 */
object GetCampaignControl {

    interface GetCampaignApi {
        @POST("user/get_campaign")
        fun getCampaign(): Call<CampaignResult>
    }

    /**
     * Posts with an empty body. Any failure is logged and gives null.
     */
    suspend fun start(retrofit: Retrofit): CampaignResult? {
        return try {
            // await throws on a non-2xx status or a null body, and the catch turns that into null
            // as well.
            retrofit.create(GetCampaignApi::class.java).getCampaign().await()
        } catch (e: Exception) {
            Log.e("UtilsV4", Exception("GetCampaignControl start. ${e.message}").toString())
            null
        }
    }
}
