/*
 * Gathers install and run statistics into one JSONObject. It starts from the map
 * IaaStatsBuilder.build returns, then adds values stored in the library preferences and the
 * configured package names found among launcher activities. Keys added here replace any same-named
 * entries from the builder.
 */
package app.iaa

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import com.free.klondike.classic.solitaire.easy.card.game.R
import iaacore.IaaStatsBuilder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object IaaStats {
    fun buildStats(context: Context, fewIaa: Boolean, jsonObject: JSONObject?): JSONObject {
        // Defaults when keys are missing: history empty, last time 0, setting id -1, app list
        // "[]", installed time -1 and both run counts 0.
        val preferences = context.getSharedPreferences(context.getString(R.string.lib_shared_pref_name), Context.MODE_PRIVATE)
        val iaaHistory = preferences.getString(context.getString(R.string.iaa_history_json_name), "")
        val lastIAATime = preferences.getLong(context.getString(R.string.pref_key_Last_IAA_Time), 0)
        val settingIaaId = preferences.getInt(context.getString(R.string.pref_key_setting_iaa_id), -1)
        val installedApps = JSONArray()
        val iaaCheckAppsString = preferences.getString(context.getString(R.string.iaa_app_ids), "[]")!!
        val installedTime = preferences.getLong(context.getString(R.string.pref_key_Installed_Time), -1)
        val launchIntent = Intent(Intent.ACTION_MAIN, null).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        }
        var iaaCheckAppsJson: JSONArray? = null
        try {
            iaaCheckAppsJson = JSONArray(iaaCheckAppsString)
            val apps: List<ResolveInfo> = context.packageManager.queryIntentActivities(launchIntent, 0)
            val size = iaaCheckAppsJson.length()
            // Each configured id is matched against the launcher activities' process names and
            // added at most once per id. E.g. config ["a.b","c.d"] with only c.d launchable gives
            // installedApps ["c.d"] and needCheckInstallAppsSize 2.
            for (i in 0 until size) {
                for (info in apps) {
                    val packageName = info.activityInfo.processName
                    if (iaaCheckAppsJson.getString(i) == packageName) {
                        installedApps.put(packageName)
                        break
                    }
                }
            }
        } catch (e: JSONException) {
            // Invalid stored JSON leaves iaaCheckAppsJson null, so installedApps stays empty and
            // needCheckInstallAppsSize is left out.
            e.printStackTrace()
        }
        val runCount = preferences.getInt(context.getString(R.string.pref_key_Run_Count), 0)
        val lastIAARunCount = preferences.getInt(context.getString(R.string.pref_key_Last_IAA_Run_Count), 0)

        val stats: MutableMap<String, Any?> = LinkedHashMap(IaaStatsBuilder.build(context))
        stats["lastIAATime"] = lastIAATime
        stats["fewIAA"] = fewIaa
        stats["installedApps"] = installedApps
        stats["installedTime"] = installedTime
        if (iaaCheckAppsJson != null) {
            stats["needCheckInstallAppsSize"] = iaaCheckAppsJson.length()
        }
        stats[context.getString(R.string.iaa_history_json_name)] = iaaHistory
        stats["runCount"] = runCount
        stats["lastIAARunCount"] = lastIAARunCount
        if (jsonObject != null) {
            stats["extra"] = jsonObject.toString()
        }
        // A negative id, including the -1 default, leaves settingIaaId out.
        if (settingIaaId >= 0) {
            stats["settingIaaId"] = settingIaaId
        }
        return JSONObject(stats)
    }
}
