/*
 * One-shot handler for the cancel button of the install-other-games dialog. It animates the dialog
 * closed, then logs a CANCEL result to Firebase and Facebook analytics and to logcat. Later clicks
 * do nothing because the base class disables itself after the first one.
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

class InstallOtherGamesCancelClick(val dialog: MessageDialog, val context: Context) : OneShotClickListener() {
	override fun performOneShotAction(v: View) {
		dialog.animateDismiss()
		val result = DialogResult.CANCEL
		val bundle = Bundle()
		bundle.putString("RESULT", result.name)
		FirebaseAnalytics.getInstance(context).logEvent("install_other_games_dialog_result", bundle)
		AppEventsLogger.newLogger(context).logEvent("install_other_games_dialog_result", bundle)
		Log.d("EventLogManager", "log event install_other_games_dialog_result, $bundle")
	}
}
