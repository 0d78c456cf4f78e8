/*
 * Posts an opaque game-data string as the single game_data form field and returns the parsed
 * result; because the API method is a suspend function, an HTTP error or parse failure throws
 * inside the try and becomes a logged null.
 */
package app.fennetia.sdk.control

import android.util.Log
import app.game.UpdateGameDataResult
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object UpdateGameDataControl {
	interface UpdateGameDataApi {
		@FormUrlEncoded
		@POST("casual_games/update_game_data")
		suspend fun updateGameData(@Field("game_data") gameData: String): UpdateGameDataResult
	}
	suspend fun start(retrofit: Retrofit, gameData: String): UpdateGameDataResult? {
		return try {
			val apiService = retrofit.create(UpdateGameDataApi::class.java)
			val response = apiService.updateGameData(gameData)
			response
		} catch (e: Exception) {
			Log.e("UtilsV4", Exception("UpdateGameDataControl start. ${e.message}").toString())
			null
		}
	}
}
