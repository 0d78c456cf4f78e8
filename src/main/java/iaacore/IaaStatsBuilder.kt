/*
 * Builds a new map on every call from the package manager, the OS release, the stored country and
 * the default locale.
 */
package iaacore

import android.content.Context
import android.os.Build
import commonlib.PreferencesSaverBase
import java.util.Locale

/**
 * The device and app fields every IAA stats request starts from; IaaStats adds the IAA history
 * and counters to them.
 */
object IaaStatsBuilder {
    fun build(context: Context): Map<String, Any?> {
        // Flags 0 requests no extra package details, since only the version fields are read.
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // linkedMapOf keeps insertion order, so the keys iterate in the order listed.
        return linkedMapOf(
            "packageName" to context.packageName,
            "versionName" to packageInfo.versionName,
            "versionCode" to packageInfo.longVersionCode,
            "osVersion" to Build.VERSION.RELEASE,
            "country" to PreferencesSaverBase.getCountry(context),
            "language" to Locale.getDefault().language,
        )
    }
}
