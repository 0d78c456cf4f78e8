/*
 * Turns ad revenue into measurement events. updateRevenue grows the stored total and sends it,
 * while sendEvent reads the instance id and the remote settings, builds the JSON body and posts
 * it. Request errors are caught and come back as false.
 */
package app.fennetia.sdk.control

import android.content.Context
import android.util.Log
import app.network.FenneTiaPrefs
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.awaitResponse
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Adds ad revenue to the stored running total and reports the total to the Google Analytics
 * measurement protocol (the taichi retrofit, base .../mp/) for the app instance the game center
 * handed over. The measurement ids come from the server's remote strings; without them, or
 * without an app instance id, nothing is sent.
 */
object UpdateRevenueControl {

    /**
     * JvmSuppressWildcards keeps the body type as Map<String, Any> without wildcards for Retrofit;
     * the converter of the given retrofit serialises the map.
     */
    interface MeasurementApi {
        @POST("collect")
        fun collect(
            @Query("firebase_app_id") firebaseAppId: String,
            @Query("api_secret") apiSecret: String,
            @Body body: Map<String, @JvmSuppressWildcards Any>
        ): Call<ResponseBody>
    }

    suspend fun updateRevenue(context: Context, retrofit: Retrofit, revenue: Float): Boolean {
        val prefs = FenneTiaPrefs(context)
        // For example, a stored total of 1.5 plus revenue of 0.25 stores and sends 1.75.
        val total = prefs.accumulatePrice + revenue
        // The total is saved before sending, so it keeps growing even when the send returns false.
        prefs.setAccumulatePrice(total)
        return sendEvent(context, retrofit, "ad_revenue_total", total)
    }

    /**
     * Sends one event with a USD value; false when it is not sent or the request fails.
     */
    suspend fun sendEvent(context: Context, retrofit: Retrofit, name: String, value: Float): Boolean {
        val prefs = FenneTiaPrefs(context)
        val instanceId = prefs.getStringOrNull("GameCenterRelated", "AppInstanceId")
        val appId = prefs.getRemoteString("ga_firebase_app_id", null)
        val secret = prefs.getRemoteString("ga_api_secret", null)
        // Empty strings count as missing, just as null does.
        if (instanceId.isNullOrEmpty() || appId.isNullOrEmpty() || secret.isNullOrEmpty()) {
            return false
        }
        val body = mapOf(
            "app_instance_id" to instanceId,
            "events" to listOf(mapOf("name" to name, "params" to mapOf("value" to value, "currency" to "USD")))
        )
        return try {
            // isSuccessful is true for 2xx codes; any other code gives false without throwing.
            retrofit.create(MeasurementApi::class.java).collect(appId, secret, body).awaitResponse().isSuccessful
        } catch (e: Exception) {
            Log.e("UtilsV4", Exception("UpdateRevenueControl $name. ${e.message}").toString())
            false
        }
    }
}
