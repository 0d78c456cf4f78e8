/*
 * Throttled handler that launches another installed app by its package name and logs a YES result
 * for the play-other-games dialog to Firebase, Facebook and logcat.
 */
package app.ui.listeners

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.galrafen.klondike.app.DialogResult

class PlayOtherGamesLaunchClick(val context: Context, val packageName: String) : ThrottledClickListener() {
	override fun performThrottledAction(v: View) {
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity. In that case nothing starts, but the YES event is still logged.
		val intent = context.packageManager.getLaunchIntentForPackage(packageName)
		
		if (intent != null) {
			context.startActivity(intent)
		}
		
		val result = DialogResult.YES
		val bundle = Bundle()
		bundle.putString("RESULT", result.name)
		FirebaseAnalytics.getInstance(context).logEvent("play_other_games_dialog_result", bundle)
		AppEventsLogger.newLogger(context).logEvent("play_other_games_dialog_result", bundle)
		Log.d("EventLogManager", "log event play_other_games_dialog_result, $bundle")
	}
}
