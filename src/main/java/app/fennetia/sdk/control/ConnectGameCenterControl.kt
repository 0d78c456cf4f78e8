/*
 * Links the app to the game center by posting the package name, a fixed version number and the
 * stored credentials and token. It returns the server's GameData, or null on any failure.
 */
package app.fennetia.sdk.control

import android.content.Context
import android.util.Log
import app.game.GameData
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.await
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object ConnectGameCenterControl {

    interface ConnectGameCenterApi {
        @FormUrlEncoded
        @POST("giveaways_center/connect_game")
        fun connectGame(
            @Field("package_name") packageName: String,
            @Field("version") version: Int,
            @Field("username") username: String,
            @Field("password") password: String,
            @Field("token") token: String,
        ): Call<GameData>
    }

    suspend fun start(context: Context, retrofit: Retrofit): GameData? {
        return try {
            val api = retrofit.create(ConnectGameCenterApi::class.java)
            api.connectGame(
                packageName = context.packageName,
                version = 10105,
                username = context.getSharedPreferences("FenneTia_UserInformation", Context.MODE_PRIVATE).getString("Username",null)!!,
                password = context.getSharedPreferences("FenneTia_UserInformation", Context.MODE_PRIVATE).getString("Password",null)!!,
                token = context.getSharedPreferences("GameCenterRelated", Context.MODE_PRIVATE).getString("Token","")!!
            ).await()
        } catch (e: Exception) {
            Log.d("connectGameCenter","control fail e = ${e.message}")
            Log.e("UtilsV4", Exception("app.fennetia.sdk.control.c start. ${e.message}").toString())
            return null
        }
    }
}
