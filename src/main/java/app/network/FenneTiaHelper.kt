/*
 * Handles intents that carry a game-center token or ask for one, and builds Retrofit clients for
 * network calls. handleGameCenterIntent replies by writing extras back into the same Intent it was
 * given, so callers read the answer from that object. getRetrofit fetches a server list through a
 * temporary client and stores the chosen base URL, country and announcement URL in
 * FenneTia_SDKSettings. Later calls fall back to the stored URL when no list comes back.
 */
package app.network

import android.content.Context
import android.content.Intent
import android.util.Log
import app.fennetia.sdk.control.GetServerListControl
import app.fennetia.sdk.control.UpdateRevenueControl
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.HashMap
import java.util.concurrent.TimeUnit

object FenneTiaHelper {
    /**
     * Returns true when the intent carried a GameCenterCall token or set request_gc_token, and
     * false otherwise, leaving the intent untouched.
     */
    fun handleGameCenterIntent(context: Context, intent: Intent): Boolean {
        val gcToken = intent.getStringExtra("GameCenterCall")
        val pref = FenneTiaPrefs(context)
        if (gcToken != null) {
            // Blank stored values are removed, because hasCredentials only checks that the keys
            // exist and would otherwise report an account with empty fields.
            if (pref.username == "" || pref.password == "") {
                pref.setUsername(null)
                pref.setPassword(null)
            }
            pref.setGameCenterToken(gcToken)

            //Record app instance id
            val config = context.getSharedPreferences("GameCenterRelated", Context.MODE_PRIVATE)
            val appInstanceId = intent.getStringExtra("gc_app_instance_id")
            if (appInstanceId != null && appInstanceId.isNotEmpty()) {
                val editor = config.edit()
                editor.putString("AppInstanceId", appInstanceId)
                editor.apply()
            }

            //Return stored username, password through the intent
            val newUsername = intent.getStringExtra("username")
            val newPassword = intent.getStringExtra("password")

            // The stored pair is copied into the intent before the incoming username and password
            // are saved. The caller therefore gets the previous values, and the new ones apply
            // from then on.
            if (pref.hasCredentials()) {
                intent.putExtra("username", pref.username)
                intent.putExtra("password", pref.password)
            } else {
                //Return empty string
                intent.putExtra("username", "")
                intent.putExtra("password", "")
            }

            if (newUsername != null) {
                pref.setUsername(newUsername)
            }

            if (newPassword != null) {
                pref.setPassword(newPassword)
            }

            val retrofit = createHttpClient()

            // Launched in GlobalScope on the IO dispatcher, so the method returns true without
            // waiting, and the job is not tied to any caller's lifecycle.
            GlobalScope.launch(Dispatchers.IO) {
                UpdateRevenueControl.updateRevenue(context, retrofit, 0f)
            }

            return true
        }

        if (intent.getBooleanExtra("request_gc_token", false)) {
            // This token is the one saved by setGameCenterToken; when none is stored, the reply
            // extra is an empty string.
            val info = context.getSharedPreferences("GameCenterRelated", Context.MODE_PRIVATE).getString("Token", "")!!

            intent.putExtra("gc_token", info)
            Log.d("FenneTiaHelper", "Intent request gc token")
            return true
        }
        return false
    }

    fun createHttpClient(timeOut: Long = 5): Retrofit {
        val builder = Retrofit.Builder()

        val clientBuilder = OkHttpClient.Builder()
            .connectTimeout(timeOut, TimeUnit.SECONDS)
            .readTimeout(timeOut, TimeUnit.SECONDS)

        val okHttpClient = clientBuilder.build()
        builder.client(okHttpClient)

        val gson = Gson()
        val factory = GsonConverterFactory.create(gson)
        builder.addConverterFactory(factory)
        builder.baseUrl("https://www.google-analytics.com/mp/")

        return builder.build()
    }

    suspend fun getRetrofit(context: Context): ApiClient {
        val tempApiClient = ApiClient(context, "https://api-server.example/jp/")
        val tempTaichiService = tempApiClient.retrofit
        val pref = FenneTiaPrefs(context)
        // Computed before the server-list call so it can serve as the fallback. It is the fixed
        // default until a list has once been stored, and the stored BaseURL after that.
        val baseUrl = if (!pref.getBoolean("FenneTia_SDKSettings", "HasGetServerList", false))
            "https://api-server.example/jp/"
        else
            pref.getStringOrThrow("FenneTia_SDKSettings", "BaseURL", "")

        val announcementList = GetServerListControl.start(context, tempTaichiService)

        if (announcementList != null) {
            val serverList = HashMap<String, String>()
            for (serverUrl in announcementList.list!!) {
                val countryCode = serverUrl.country_code!!
                val url = serverUrl.base_url!!
                serverList[countryCode] = url
            }

            val secureSharedPreferences =
                context.getSharedPreferences("FenneTia_SDKSettings", Context.MODE_PRIVATE)
            // A country already saved wins. Otherwise the list's default is used, and JP when that
            // is null. Example: nothing saved and defaultX null gives JP, so the list must contain
            // a JP entry.
            var country = secureSharedPreferences.getString("CountryCode", null)

            if (country == null) {
                country = announcementList.defaultX ?: "JP"
            }

            val secureSharedPreferences2 =
                context.getSharedPreferences("FenneTia_SDKSettings", Context.MODE_PRIVATE)
            val editor = secureSharedPreferences2.edit()
            if (editor.putString("CountryCode", country) == null) {
                editor.remove("CountryCode")
            }
            editor.apply()

            // Throws NullPointerException when the chosen country has no entry. The list's fields
            // are also unwrapped with !!, so a malformed list fails the call instead of falling
            // back.
            val url = serverList[country]!!
            pref.putString("FenneTia_SDKSettings", "BaseURL", url)
            pref.putString("FenneTia_SDKSettings", "AnnouncementUrl", announcementList.announcement_url!!)
            pref.putBoolean("FenneTia_SDKSettings", "HasGetServerList", true)

            return ApiClient(context, url)
        } else {
            return ApiClient(context, baseUrl)
        }
    }

}
