/*
 * One-shot handler for the play-other-games dialog's no button. It animates the dialog closed and
 * logs a NO result to Firebase and Facebook analytics and to logcat. Because the base class
 * disables itself, repeated taps log at most once.
 */
package app.ui.listeners

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import app.gc.MessageDialog
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.galrafen.klondike.app.DialogResult

class PlayOtherGamesNoClick(val dialog: MessageDialog, val context: Context) : OneShotClickListener() {
	override fun performOneShotAction(v: View) {
		dialog.animateDismiss()
		val result = DialogResult.NO
		val bundle = Bundle()
		bundle.putString("RESULT", result.name)
		FirebaseAnalytics.getInstance(context).logEvent("play_other_games_dialog_result", bundle)
		AppEventsLogger.newLogger(context).logEvent("play_other_games_dialog_result", bundle)
		Log.d("EventLogManager", "log event play_other_games_dialog_result, $bundle")
	}
}
