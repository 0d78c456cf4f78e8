/*
 * Performs startup work for the common library. It resets two PreferencesSaverBase flags,
 * increments a launch counter and, once, seeds the list of app ids to check from a resource array.
 * It then posts a stats body to the IAA info URL through the activity's Volley queue, handing an
 * IaaLoadListener to IaaResponseCallback. That listener's onLoaded later shows the dialog held by
 * DialogHolder on the main thread.
 */
package app.callbacks

import android.content.Context
import android.util.Log
import callbacks.IaaResponseCallback
import app.bootstrap.MultiCallback
import app.bootstrap.TypedCallback
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.ui.activities.MainActivity
import commonlib.IaaSettingType
import commonlib.PreferencesSaverBase
import app.iaa.DialogHolder
import app.iaa.IaaDialogBase
import app.iaa.IaaStats
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import network.IaaInfoRequest
import network.RequestQueueHolder
import org.json.JSONArray

class CommonLibInitCoroutine(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        PreferencesSaverBase.Builder().apply {
            updateData = false
            hasTransferredGameData = false
        }.applyTo(activity)
        val iaaLoadListener = IaaLoadListener(activity)
        val preferences = activity.getSharedPreferences(activity.getString(R.string.lib_shared_pref_name), Context.MODE_PRIVATE)
        // A missing counter reads as 0, so the first launch stores 1.
        val preLaunchCount = preferences.getInt(activity.resources.getString(R.string.pref_key_Run_Count), 0)
        preferences.edit().putInt(activity.resources.getString(R.string.pref_key_Run_Count), preLaunchCount + 1).apply()
        val preferences1 = activity.getSharedPreferences(activity.getString(R.string.lib_shared_pref_name), Context.MODE_PRIVATE)
        // Runs only while the flag is false; setting it in the same edit makes later launches skip
        // this. The resource ids are stored as JSON text under iaa_app_ids, e.g. ["a","b"] for two
        // entries.
        if (!preferences1.getBoolean(activity.resources.getString(R.string.pref_key_IsProcessInstallApps), false)) {
            val fullList = activity.resources.getStringArray(R.array.need_check_app_ids)
            val appIdArray = JSONArray(fullList.toList())
            val editor = preferences1.edit()
            editor.putBoolean(activity.resources.getString(R.string.pref_key_IsProcessInstallApps), true)
            editor.putString(activity.resources.getString(R.string.iaa_app_ids), appIdArray.toString())
            editor.apply()
        }
        val requestBody = try {
            IaaStats.buildStats(activity, false, null)
        } catch (e: Exception) {
            // If the stats body can't be built, no request is sent, but the counter and app id
            // list above are already saved.
            return
        }
        val infoRequest = IaaInfoRequest(IaaResponseCallback(activity, iaaLoadListener))
        Log.d("GetIaaInfoTask", "Get IAA: requestBody = $requestBody")
        // TypedCallback(infoRequest) is passed as the success listener and MultiCallback.TWENTY as
        // the error listener.
        val request = JsonObjectRequest(Request.Method.POST, infoRequest.url, requestBody, TypedCallback(infoRequest), MultiCallback.TWENTY)
        RequestQueueHolder.queueFor(activity).add(request)
    }

    /**
     * Handles loaded IAA settings by moving to the main thread, because it shows a dialog.
     */
    class IaaLoadListener(private val activity: MainActivity) : PreferencesSaverBase.IaaClickAction() {

        override fun onLoaded(iaaData: IaaSettingType?) {
            Log.d(activity.logTag, "IAA loaded " + iaaData?.type)
            activity.scope.launch(Dispatchers.Main) {
                // Closes any dialog the holder is already showing, so show is not called over a
                // visible one.
                DialogHolder.instance?.dismissDialog()
                val iaa = DialogHolder.instance
                if (iaa == null) {
                    Log.e("IaaHolder", "show IAA is called with iaa being null")
                } else {
                    try {
                        iaa.show(activity, IaaDialogBase.ShowOptions(null, false))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        iaa.dismissDialog()
                    }
                }
            }
        }

    }

}
