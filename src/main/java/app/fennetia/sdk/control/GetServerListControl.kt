/*
 * Downloads the announcement list from a URL stored in the SDK settings preferences, falling back
 * to a built-in default when no URL has been saved, and returns null after logging if the fetch
 * fails.
 */
package app.fennetia.sdk.control

import android.content.Context
import android.util.Log
import app.game.AnnouncementList
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.await
import retrofit2.http.GET
import retrofit2.http.Url

object GetServerListControl {
	interface ServerListApi {
		@GET
		fun getServerList(@Url url: String): Call<AnnouncementList>
	}

	suspend fun start(context: Context, retrofit: Retrofit): AnnouncementList? {
		val apiService = retrofit.create(ServerListApi::class.java)
		return try {
			val prefs = context.getSharedPreferences("FenneTia_SDKSettings", Context.MODE_PRIVATE)
			val serverListUrl = prefs.getString("ServerListUrl", "https://cdn.example/SDK_related/server_list_casual_games_jp.json")!!
			// @Url lets this full address replace the Retrofit base URL for this one request.
			val response = apiService.getServerList(serverListUrl).await()
			response
		} catch (e: Exception) {
			Log.e("UtilsV4", Exception("app.fennetia.sdk.control.j start. ${e.message}").toString())
			null
		}
	}
}
