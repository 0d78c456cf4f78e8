/*
 * Stores one integer under the given key in LocalDatabase's shared preferences.
 */
package app.daily

import androidx.core.content.edit
import com.galrafen.klondike.app.db.LocalDatabase

/**
 * Writes one int into LocalDatabase's shared preferences (the "editor" argument names the
 * SharedPreferences editor the write goes through).
 */
object PrefsHelper {
    fun putInt(database: LocalDatabase, editor: String, key: String, value: Int) {
        // The core-ktx edit block applies the change asynchronously, since commit defaults to
        // false.
        database.sharedPref.edit { putInt(key, value) }
    }
}
