/*
 * Logs an interstitial shown after a rewarded video: it adds the ad's price and one impression to
 * running totals kept in the AdStream preferences, then posts the event with those totals to the
 * server. The totals are saved before the request, so they advance even when the post fails and
 * the method returns null.
 */
package app.fennetia.sdk.control

import android.content.Context
import android.util.Log
import app.game.StatusResult
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.await
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object RewardedVideoBackInterstitialLogControl {
	interface BackInterstitialLogApi {
		@FormUrlEncoded
		@POST("rewarded_video/back_interstitial_log")
		fun postLog(
			@Field("position") position: Int,
			@Field("click") click: Int,
			@Field("version") version: Int,
			@Field("adunitid") adUnitId: String,
			@Field("network_name") networkName: String,
			@Field("price_sum") price_sum: Float,
			@Field("impression") impression: Int,
			@Field("price") price: Float
		): Call<StatusResult>
	}
	suspend fun start(context: Context, retrofit: Retrofit, position: Int, click: Int, price: Float, adUnitId: String, networkName: String): StatusResult? {
		return try {
			Log.d("BackInterstitialLog", "start, position($position), click($click), price($price), adUnitId($adUnitId), networkName($networkName)")
			val apiService = retrofit.create(BackInterstitialLogApi::class.java)
			// For example, a stored sum of 1.5 and a price of 0.25 give 1.75, which is sent as
			// price_sum and saved; an impression count of 3 becomes 4, and a missing key counts
			// from zero.
			val price_sum = context.getSharedPreferences("AdStream", Context.MODE_PRIVATE).getFloat("UserPriceSum", 0F) + price
			val impression = context.getSharedPreferences("AdStream", Context.MODE_PRIVATE).getInt("UserImpression", 0) + 1
			val priceEditor = context.getSharedPreferences("AdStream", Context.MODE_PRIVATE).edit()
			priceEditor.putFloat("UserPriceSum", price_sum)
			priceEditor.apply()
			val impressionEditor = context.getSharedPreferences("AdStream", Context.MODE_PRIVATE).edit()
			impressionEditor.putInt("UserImpression", impression)
			impressionEditor.apply()
			// The version field is always sent as 10105.
			val response = apiService.postLog(position, click, 10105, adUnitId, networkName, price_sum, impression, price).await()
			Log.d("BackInterstitialLog", "result status = ${response.status}")
			response
		} catch (e: Exception) {
			Log.e("UtilsV4", Exception("BackInterstitialLog start. ${e.message}").toString())
			null
		}
	}
}
