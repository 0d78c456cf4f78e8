/*
 * Throttled click handler for the rating dialog's rate button. It logs the star count, the show
 * mode and a YES result under the same event name that the dismiss button uses, and animates the
 * dialog closed. It then branches on the dialog's rating tier. Tier 3 opens the app's store page
 * and counts the visit; any other tier opens a mail app with a prefilled subject.
 */
package app.ui.listeners

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.galrafen.klondike.app.DialogResult
import com.galrafen.klondike.app.FiveStarsDialog
import com.free.klondike.classic.solitaire.easy.card.game.R
import java.util.Random

class FiveStarsRateClick(val dialog: FiveStarsDialog) : ThrottledClickListener() {
	override fun performThrottledAction(v: View) {
		val context = dialog.context
		val result = DialogResult.YES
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
		
		// Only tier 3 leads to the store; every other value falls through to the mail branch.
		when (dialog.getRatingTier(dialog.rating)) {
			3 -> {
				val packageName = context.packageName
				
				// The market: URI opens the store app directly; if no activity handles it, the
				// https store page is opened instead.
				try {
					val url = "market://details?id=$packageName"
					context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
					Log.d("openAppInStore", url)
				} catch (e: ActivityNotFoundException) {
					val url = "https://play.google.com/store/apps/details?id=$packageName"
					context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
					Log.d("openAppInStore", url)
				}
				
				// Read-increment-write of the visit counter. A missing key counts as 0, so the
				// first visit stores 1. apply() writes in the background.
				val goToStoreTimes = context.getSharedPreferences("FileFiveStarsDialog", Context.MODE_PRIVATE).getInt("GoToStoreTimes", 0) + 1
				with (context.getSharedPreferences("FileFiveStarsDialog", Context.MODE_PRIVATE).edit()) {
					putInt("GoToStoreTimes", goToStoreTimes)
					apply()
				}
			}
			
			else -> {
				val random = Random()
				// The subject has the form [app name, fixed label, user Id (0 if unset), "/v" plus
				// versionName, "/" plus a random 0–9999]. If the package lookup fails, versionName
				// becomes null and appears as the text null.
				val subject = "[" + context.getString(R.string.app_name) + " お問い合わせ " + context.getSharedPreferences("FenneTia_UserInformation", Context.MODE_PRIVATE).getInt("Id", 0) + "/v" + (try { context.packageManager.getPackageInfo(context.packageName, 0).versionName } catch (e: PackageManager.NameNotFoundException) { null }) + '/' + random.nextInt(10000) + ']'
				val intent = Intent(Intent.ACTION_SENDTO).apply {
					data = Uri.parse("mailto:")
					putExtra(Intent.EXTRA_EMAIL, arrayOf("contact@mail.example"))
					putExtra(Intent.EXTRA_SUBJECT, subject)
				}
				
				// Starting the intent only when resolveActivity finds a handler avoids
				// ActivityNotFoundException on devices without a mail app.
				if (intent.resolveActivity(context.packageManager) != null) {
					context.startActivity(intent)
				}
			}
		}
	}
}
