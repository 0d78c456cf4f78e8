/*
 * Throttled click handler that opens a package's store page. It tries the market: URI first and
 * falls back to the https page when no app handles that URI. A non-null referrer is appended as a
 * referrer query parameter.
 */
package app.ui.listeners

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View

class OpenAppInStoreClick(val context: Context, val packageName: String, val referrer: String?) : ThrottledClickListener() {
	override fun performThrottledAction(v: View) {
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
	}
}
