/*
 * Throttled click handler for the rating dialog's dismiss button. It reads the chosen star count
 * and the show-mode flag, and logs them with a NO result to Firebase and Facebook analytics and to
 * logcat. It then animates the dialog closed. The base class drops taps that come within 600 ms of
 * the previous one.
 */
package app.ui.listeners

import android.os.Bundle
import android.util.Log
import android.view.View
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.galrafen.klondike.app.DialogResult
import com.galrafen.klondike.app.FiveStarsDialog

class FiveStarsDismissClick(val dialog: FiveStarsDialog) : ThrottledClickListener() {
	override fun performThrottledAction(v: View) {
		val context = dialog.context
		val result = DialogResult.NO
		val stars = dialog.rating
		val type = dialog.showMode.flag
		val bundle = Bundle()
		bundle.putInt("STARS", stars)
		bundle.putString("RESULT", result.name)
		bundle.putString("TYPE", type.toString())
		FirebaseAnalytics.getInstance(context).logEvent("dialog_five_stars_dismiss", bundle)
		AppEventsLogger.newLogger(context).logEvent("dialog_five_stars_dismiss", bundle)
		Log.d("EventLogManager", "log event dialog_five_stars_dismiss, $bundle")
		dialog.animateDismiss()
	}
}
