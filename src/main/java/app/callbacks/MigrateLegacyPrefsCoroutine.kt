package app.callbacks

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.galrafen.klondike.app.db.LocalDatabase
import com.galrafen.klondike.app.ui.activities.MainActivity
import kotlinx.coroutines.CoroutineScope
import listeners.saveBoolean

class MigrateLegacyPrefsCoroutine(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Move the activity's legacy preferences into the database preferences, then clear them
        val preferences = activity.getPreferences(Context.MODE_PRIVATE)
        val preferences1 = LocalDatabase.getSharedPref()
        val editor = preferences1.edit()
        // Only Int, Long, String and Boolean values are copied; other types are dropped and then
        // lost by the clear below.
        for (p in preferences.all.entries) {
            val key = p.key
            val value = p.value
            Log.i(activity.logTag, "migrate $key")
            if (value is Int) {
                editor.putInt(key, value)
            } else if (value is Long) {
                editor.putLong(key, value)
            } else if (value is String) {
                editor.putString(key, value)
            } else if (value is Boolean) {
                editor.putBoolean(key, value)
            }
        }
        // The copy is applied before the old file is cleared.
        editor.apply()
        val editor1 = preferences.edit()
        editor1.clear()
        editor1.apply()

        val db = LocalDatabase
        // 0 means never recorded, so the first-open events are logged only while this value is
        // unset.
        if (db.getSharedPref().getLong("firstOpenTime", 0) == 0L) {
            val time = System.currentTimeMillis()
            run {
                val editor = db.getSharedPref().edit()
                editor.putLong("firstOpenTime", time)
                editor.apply()
            }
            activity.firebaseAnalytics.logEvent("first_open", Bundle())
            activity.firebaseAnalytics.logEvent("first_open_event", Bundle())
        }

        // Existing timeRank entries mark the guide as finished.
        if (!db.timeRank.isEmpty()) {
            saveBoolean(db, "editor", "guideFinished", true)
        }

        // The subscription emit happens only on the run that first sets this flag.
        if (!db.getSharedPref().getBoolean("entryGuideFinished", false)) {
            saveBoolean(db, "editor", "entryGuideFinished", true)
            activity.subscriptionChannel.emit(true)
        }

        LocalDatabase.appendTimerHistory("A")
    }

}
