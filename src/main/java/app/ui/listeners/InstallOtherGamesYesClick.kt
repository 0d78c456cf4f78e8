/*
 * Throttled handler for the install-other-games dialog's yes button. It opens the target package's
 * store page, trying the market: URI first and the https page as a fallback. It then logs a YES
 * result to both analytics services and logcat. This handler does not close the dialog.
 */
package app.ui.listeners

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.galrafen.klondike.app.DialogResult

class InstallOtherGamesYesClick(val context: Context, val packageName: String, val referrer: String?) : ThrottledClickListener() {
	override fun performThrottledAction(v: View) {
		// A null referrer adds nothing, while "abc" becomes "&referrer=abc", which is appended
		// after the package id in both URLs.
		val referrerQuery = referrer?.let { "&referrer=$it" } ?: ""
		
		try {
			val url = "market://details?id=$packageName$referrerQuery"
			context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
			Log.d("openAppInStore", url)
		} catch (e: ActivityNotFoundException) {
			val url = "https://play.google.com/store/apps/details?id=$packageName$referrerQuery"
			context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
			Log.d("openAppInStore", url)
		}
		
		// Logging runs only after a store activity has started; an exception from the fallback
		// startActivity ends the method before this point.
		val result = DialogResult.YES
		val bundle = Bundle()
		bundle.putString("RESULT", result.name)
		FirebaseAnalytics.getInstance(context).logEvent("install_other_games_dialog_result", bundle)
		AppEventsLogger.newLogger(context).logEvent("install_other_games_dialog_result", bundle)
		Log.d("EventLogManager", "log event install_other_games_dialog_result, $bundle")
	}
}
