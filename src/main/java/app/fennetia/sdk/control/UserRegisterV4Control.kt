/*
 * Registers a new account by posting to user/register_v4. It sends the given category, the package
 * name, the stored install-referrer campaign, source and medium, and the uppercased country code.
 * It returns the account data from the response, or null on failure.
 */
package app.fennetia.sdk.control

import android.content.Context
import android.util.Log
import app.game.AccountData
import commonlib.PreferencesSaverBase
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.await
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object UserRegisterV4Control {

    suspend fun start(context: Context, retrofit: Retrofit, category: Int): AccountData? {
        val registerApi = retrofit.create(RegisterApi::class.java)
        val packageName = context.packageName
        // A referrer value that was never stored falls back to the empty-string default, so these
        // !! assertions do not fail for a missing key.
        val campaignName = context.getSharedPreferences("FenneTia_InstallReferrer", Context.MODE_PRIVATE).getString("CampaignName", "")!!
        val sourceName = context.getSharedPreferences("FenneTia_InstallReferrer", Context.MODE_PRIVATE).getString("SourceName", "")!!
        val mediumName = context.getSharedPreferences("FenneTia_InstallReferrer", Context.MODE_PRIVATE).getString("MediumName", "")!!
        val countryCode = PreferencesSaverBase.getCountry(context).uppercase()
        // Building the call does not send anything yet. The request goes out only when await runs
        // below.
        val call = registerApi.register(category, packageName, 10105, 0, campaignName, sourceName, mediumName, countryCode)
        // Any exception during the request, including an HTTP error status, is logged under the
        // same tag as login, and null is returned.
        return try {
            call.await()
        } catch (e: Exception) {
            Log.e("UtilsV4", Exception("app.fennetia.sdk.control.r start. ${e.message}").toString())
            null
        }
    }

    /**
     * Retrofit generates the implementation from these annotations. FormUrlEncoded sends each
     * Field as a form parameter in the POST body.
     */
    interface RegisterApi {
        @FormUrlEncoded
        @POST("user/register_v4")
        fun register(@Field("category") category: Int,
                     @Field("package_name") packageName: String,
                     @Field("version") version: Int,
                     @Field("nolog") nolog: Int,
                     @Field("utm_campaign") utmCampaign: String,
                     @Field("utm_source") utmSource: String,
                     @Field("utm_medium") utmMedium: String,
                     @Field("country_code") countryCode: String): Call<AccountData>
    }
}
