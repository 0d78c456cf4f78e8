/*
 * Posts a package name and user credentials as a form to the gems-count endpoint and returns the
 * parsed result, or null after logging when the request or the parsing throws. Each call builds
 * the API from the Retrofit it is given, so the base URL and converter come from the caller.
 */
package app.fennetia.sdk.control

import android.util.Log
import app.game.GetGemsNumberResult
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object GetGemsNumberControl {
	suspend fun start(
		retrofit: Retrofit,
		packName: String,
		username: String,
		password: String
	): GetGemsNumberResult? {
		return try {
			// The password itself is kept out of the log
			Log.d("GetGemsNumberControl", "start with packageName($packName), username($username), password(***)")
			val apiService = retrofit.create(GetGemsNumberApi::class.java)
			val response = apiService.getGemsNum(packName, username, password)
			response
		} catch (e: Exception) {
			Log.e("UtilsV4", Exception("GetGemsNumberControl start. ${e.message}").toString())
			null
		}
	}

	interface GetGemsNumberApi {
		@FormUrlEncoded
		@POST("giveaways_center/get_gems_num")
		suspend fun getGemsNum(
			@Field("package_name") packName: String,
			@Field("username") username: String,
			@Field("password") password: String
		): GetGemsNumberResult
	}
}
