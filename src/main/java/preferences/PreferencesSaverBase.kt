package preferences

import android.content.Context

/**
 * Reads the settings the FenneTia SDK keeps in the "FenneTia_SDKSettings" prefs.
 */
object PreferencesSaverBase {
    /**
     * The country code chosen from the server list (FenneTiaHelper.getRetrofit); "JP", the
     * server list's usual default, until one is stored.
     */
    fun getCountryCode(context: Context): String =
        context.getSharedPreferences("FenneTia_SDKSettings", Context.MODE_PRIVATE).getString("CountryCode", null) ?: "JP"
}
