/*
 * Logs the stored user in by posting to user/login_v4 and returns the home data the server sends
 * back. It returns null when the request fails.
 */
package app.fennetia.sdk.control

import android.content.Context
import android.util.Log
import app.game.HomeData
import commonlib.PreferencesSaverBase
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.await
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object UserLoginV4Control {

    suspend fun start(context: Context, retrofit: Retrofit): HomeData? {
        val loginApi = retrofit.create(LoginApi::class.java)
        // The country code is uppercased before it is sent.
        val countryCode = PreferencesSaverBase.getCountry(context).uppercase()
        // Username and password come from the same preferences file. Each is null when nothing is
        // stored under its key.
        val username = context.getSharedPreferences("FenneTia_UserInformation", Context.MODE_PRIVATE).getString("Username", null)
        val password = context.getSharedPreferences("FenneTia_UserInformation", Context.MODE_PRIVATE).getString("Password", null)
        // The version and nolog values are fixed and sent the same way with every login.
        val call = loginApi.login(username, password, context.packageName, 10105, 0, countryCode)
        // await suspends until the response arrives. Any exception, including an HTTP error
        // status, is logged and becomes null.
        return try {
            call.await()
        } catch (e: Exception) {
            Log.e("UtilsV4", Exception("app.fennetia.sdk.control.q start. ${e.message}").toString())
            null
        }
    }

    interface LoginApi {
        @FormUrlEncoded
        @POST("user/login_v4")
        fun login(@Field("username") username: String?,
                  @Field("password") password: String?,
                  @Field("package_name") packageName: String,
                  @Field("version") version: Int,
                  @Field("nolog") nolog: Int,
                  @Field("country_code") countryCode: String): Call<HomeData>
    }
}
