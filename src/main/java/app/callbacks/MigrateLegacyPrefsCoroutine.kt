/*
 * Moves the activity's private preferences into LocalDatabase.sharedPref, then clears the source.
 * It next records the first open time and logs two Firebase first-open events when none is stored.
 * It marks the guide finished when timeRank has entries. On the first run it marks the entry guide
 * finished and sends true on subscriptionChannel. Finally it appends "A" to the timer history.
 */
package app.callbacks

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.galrafen.klondike.app.db.LocalDatabase
import com.galrafen.klondike.app.ui.activities.MainActivity
import kotlinx.coroutines.CoroutineScope
import app.ui.listeners.PreferenceUtilsKt

class MigrateLegacyPrefsCoroutine(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Move the activity's legacy preferences into the database preferences, then clear them
        val preferences = activity.getPreferences(Context.MODE_PRIVATE)
        val preferences1 = LocalDatabase.sharedPref
        val editor = preferences1.edit()
        // Only Int, Long, String and Boolean values are copied; entries of any other type are not
        // carried over before the clear.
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
        editor.apply()
        val editor1 = preferences.edit()
        editor1.clear()
        editor1.apply()

        val db = LocalDatabase
        // A stored 0 means no first open was recorded, so the time and both events are written
        // only once.
        if (db.sharedPref.getLong("firstOpenTime", 0) == 0L) {
            val time = System.currentTimeMillis()
            run {
                val editor = db.sharedPref.edit()
                editor.putLong("firstOpenTime", time)
                editor.apply()
            }
            activity.firebaseAnalytics.logEvent("first_open", Bundle())
            activity.firebaseAnalytics.logEvent("first_open_event", Bundle())
        }

        if (!db.timeRank.isEmpty()) {
            PreferenceUtilsKt.saveBoolean(db, "editor", "guideFinished", true)
        }

        if (!db.sharedPref.getBoolean("entryGuideFinished", false)) {
            PreferenceUtilsKt.saveBoolean(db, "editor", "entryGuideFinished", true)
            // Runs only when the flag was unset, right after it is saved.
            activity.subscriptionChannel.send(true)
        }

        LocalDatabase.appendTimerHistory("A")
    }

}
