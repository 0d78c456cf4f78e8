/*
 * Posts the nickname, gender and age to user/set_basic_information. After a successful response,
 * it records that basic information is set and saves the returned profile.
 */
package app.fennetia.sdk.control

import android.content.Context
import android.util.Log
import app.game.ProfileUpdate
import app.network.FenneTiaPrefs
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.await
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object UserSetBasicInformationControl {

    suspend fun start(context: Context,
        retrofit: Retrofit,
        nickname: String?,
        gender: Int?,
        age: Int?): ProfileUpdate? {
        // Creating the API and the preferences also sits inside the try, so a failure there
        // returns null as well.
        return try {
            val setBasicInformationApi = retrofit.create(SetBasicInformationApi::class.java)
            val preferences = FenneTiaPrefs(context)
            // If await throws, the flag and profile below are never written. Preferences change
            // only after a successful response.
            val profileUpdate = setBasicInformationApi.setBasicInformation(nickname, gender, age).await()
            preferences.putBoolean("FenneTia_UserInformation", "IsSetBasicInformation", true)
            preferences.saveUserInfo(profileUpdate)
            profileUpdate
        } catch (e: Exception) {
            Log.e("UtilsV4", Exception("app.fennetia.sdk.control.s start. ${e.message}").toString())
            null
        }
    }

    /**
     * All three fields are nullable.
     */
    interface SetBasicInformationApi {
        @FormUrlEncoded
        @POST("user/set_basic_information")
        fun setBasicInformation(@Field("nickname") nickname: String?,
                                @Field("gender") gender: Int?,
                                @Field("age") age: Int?): Call<ProfileUpdate>
    }
}
