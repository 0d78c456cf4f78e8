/*
 * Writes one boolean under the given name into the database's SharedPreferences; apply updates
 * memory at once and writes to disk asynchronously.
 */
package app.ui.listeners;

import android.content.SharedPreferences;

import com.galrafen.klondike.app.db.LocalDatabase;

public final class PreferenceUtilsKt {

    public static void saveBoolean(LocalDatabase sp, String key, String name, boolean value) {
        SharedPreferences.Editor editor = sp.getSharedPref().edit();
        editor.putBoolean(name, value);
        editor.apply();
    }
}
