/*
 * Groups the IAA helpers in one object. Builder writes the library's start-up flags to its own
 * preferences file, and IaaClickAction decides which links leave the app and can be subclassed to
 * react to loaded responses. The static helpers read the stored country and open other apps.
 */
package commonlib

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.free.klondike.classic.solitaire.easy.card.game.R

/**
 * Shared pieces of the in-house IAA (cross-promotion) library: its start-up flags, the country
 * sent with its requests, and the default handling of IAA links.
 */
object PreferencesSaverBase {

    /**
     * Start-up flags of the library, stored in its preferences by [applyTo].
     */
    class Builder {
        var updateData = false
        var hasTransferredGameData = false

        fun applyTo(context: Context) {
            // The file name comes from a string resource, and apply writes in the background.
            context.getSharedPreferences(context.getString(R.string.lib_shared_pref_name), Context.MODE_PRIVATE)
                .edit()
                .putBoolean("UpdateData", updateData)
                .putBoolean("HasTransferredGameData", hasTransferredGameData)
                .apply()
        }
    }

    /**
     * Opens IAA links. A market link goes to the store; [onLoaded] hears about each IAA response.
     */
    open class IaaClickAction {
        /**
         * Returns true when the link was taken over (a store link), false to let the web view
         * load it.
         */
        open fun handle(activity: Activity, url: String): Boolean {
            // Only market links are taken over; http, https and other schemes return false.
            if (url.startsWith("market://")) {
                open(activity, url)
                return true
            }
            return false
        }

        /** Opens [url] in the app that handles it; throws ActivityNotFoundException if none. */
        open fun open(activity: Activity, url: String) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }

        /**
         * Does nothing by default; subclasses override it.
         */
        open fun onLoaded(iaaData: IaaSettingType?) {
        }
    }

    /**
     * The country code sent with IAA logs and account requests: the one chosen from the FenneTia
     * server list ("FenneTia_SDKSettings"/CountryCode), "JP" until one is stored.
     */
    @JvmStatic
    fun getCountry(context: Context): String =
        context.getSharedPreferences("FenneTia_SDKSettings", Context.MODE_PRIVATE).getString("CountryCode", null) ?: "JP"

    /**
     * Starts the app [appId] when it is installed, otherwise opens its store page.
     */
    @JvmStatic
    fun openApp(activity: Activity, appId: String) {
        // This is null when the package is not installed or has no launch activity. The store link
        // then needs a store app, or startActivity throws.
        val launch = activity.packageManager.getLaunchIntentForPackage(appId)
        if (launch != null) {
            activity.startActivity(launch)
        } else {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appId")))
        }
    }
}
