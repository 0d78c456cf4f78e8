/*
 * Logs a rewarded video to the server together with a validation hash taken from FenneTiaPrefs,
 * then passes the validation_check value from the response to saveHashInfo. Any failure, in the
 * request or in saving, is logged and yields null.
 */
package app.fennetia.sdk.control

import android.content.Context
import android.util.Log
import app.game.QuizResult
import app.network.FenneTiaPrefs
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.await
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object RewardedVideoBackRewardedVideoLogControl {
	interface BackRewardedVideoLogApi {
		@FormUrlEncoded
		@POST("rewarded_video/back_rewarded_video_log")
		fun postLog(
			@Field("vid_type") vid_type: Int,
			@Field("validation_hash") validation_hash: String,
			@Field("click") click: Int,
			@Field("adunitid") adunitid: String,
			@Field("network_name") network_name: String,
			@Field("price") price: Float
		): Call<QuizResult>
	}
	suspend fun start(context: Context, retrofit: Retrofit, vidType: Int, click: Int, price: Float, adUnitId: String, networkName: String): QuizResult? {
		return try {
			val apiService = retrofit.create(BackRewardedVideoLogApi::class.java)
			val fbPrefs = FenneTiaPrefs(context)
			val response = apiService.postLog(
				vidType,
				fbPrefs.computeHash(),
				click,
				adUnitId,
				networkName,
				price
			).await()

			// This is reached only when the request succeeds, so a failed post leaves the saved
			// hash information unchanged.
			fbPrefs.saveHashInfo(response.validation_check)
			Log.d("app.fennetia.sdk.control.m", "Rewarded logged: ${response.status} ${price}")
			response
		} catch (e: Exception) {
			Log.e("UtilsV4", Exception("app.fennetia.sdk.control.m start. ${e.message}").toString())
			null
		}
	}
}
