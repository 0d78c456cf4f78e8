/*
 * Claims entryNum entries with a validation hash taken from FenneTiaPrefs, then saves any
 * validation_check the server returns back into the same prefs. A failure anywhere, including
 * while computing or saving the hash, is logged and gives null.
 */
package app.fennetia.sdk.control

import android.content.Context
import android.util.Log
import app.game.GameStatus
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.await
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import app.network.FenneTiaPrefs

object EarnEntryNormalControl {

    interface EarnEntryApi {
        @FormUrlEncoded
        @POST("casual_games/earn_entry")
        fun earnEntry(
            @Field("entry_num") entryNum: Int,
            @Field("validation_hash") validationHash: String
        ): Call<GameStatus>
    }

    suspend fun start(context: Context, retrofit: Retrofit, entryNum: Int): GameStatus? {
        return try {
            val api = retrofit.create(EarnEntryApi::class.java)
            val prefs = FenneTiaPrefs(context)
            // The hash is computed before the request, so it reflects the prefs as they were
            // before this response's data is saved.
            val result = api.earnEntry(entryNum, prefs.computeHash()).await()
            // Store the validation data sent back by the server, if any.
            (result.validation_check)?.let { prefs.saveHashInfo(it) }
            result
        } catch (e: Exception) {
            Log.e("UtilsV4", Exception("app.fennetia.sdk.control.f start. ${e.message}").toString())
            return null
        }
    }

}
