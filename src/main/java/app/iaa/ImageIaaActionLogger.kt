/*
 * Sends one analytics event per call. It builds a JSON body from the Android ID, the stored
 * country, the action name and the log parameters, then queues a Volley POST. The target URL is
 * read from the library's shared preferences under IaaActionLogUrl, with a built-in default when
 * that key is absent.
 */
package app.iaa

import android.content.Context
import android.provider.Settings
import android.util.Log
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.free.klondike.classic.solitaire.easy.card.game.R
import commonlib.PreferencesSaverBase
import network.RequestQueueHolder
import app.settings.IaaSettingsReader
import org.json.JSONObject

internal object ImageIaaActionLogger {
    fun logAction(context: Context, action: String, actionLogParameters: IaaSettingsReader) {
        val jsonParams: MutableMap<String, String?> = HashMap<String, String?>()
        jsonParams["uuid"] = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        jsonParams["country"] = PreferencesSaverBase.getCountry(context)
        jsonParams["action"] = action
        jsonParams["iaaName"] = actionLogParameters.iaaName
        jsonParams["appFrom"] = actionLogParameters.appFrom
        jsonParams["appTo"] = actionLogParameters.appTo
        // variantName is added only when it is non-null and non-empty; the other fields are put in
        // unconditionally.
        if (actionLogParameters.variantName?.isNotEmpty() == true) {
            jsonParams["variantName"] = actionLogParameters.variantName
        }

        Log.d( "ImageIaaActionLogUtil", jsonParams.toString())
        val jsonObject = JSONObject(jsonParams)

        val url = context.getSharedPreferences(context.getString(R.string.lib_shared_pref_name), Context.MODE_PRIVATE)
            .getString("IaaActionLogUrl", "https://actionlog.example/prod/iaastatistics/actionlog")
        // No response or error listener is passed, so the caller never learns the result.
        val actionLogRequest = JsonObjectRequest(Request.Method.POST, url, jsonObject, null, null)
        RequestQueueHolder.queueFor(context).add(actionLogRequest)
    }
}
