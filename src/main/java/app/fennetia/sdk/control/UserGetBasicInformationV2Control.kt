/*
 * Requests the user's basic profile with a POST that has no body fields and returns the parsed
 * ProfileUpdate, or null after logging when the call throws, including on a non-2xx reply raised
 * by await.
 */
package app.fennetia.sdk.control

import android.util.Log
import app.game.ProfileUpdate
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.await
import retrofit2.http.POST

object UserGetBasicInformationV2Control {

	interface UserBasicInfoApi {
		@POST("user/get_basic_information_v2")
		fun getBasicInformation(): Call<ProfileUpdate>
	}

	suspend fun start(retrofit: Retrofit): ProfileUpdate? {
		return try {
			val apiService = retrofit.create(UserBasicInfoApi::class.java)
			val response = apiService.getBasicInformation().await()
			response
		} catch (e: Exception) {
			Log.e("UtilsV4", Exception("app.fennetia.sdk.control.p start. ${e.message}").toString())
			null
		}
	}
}
